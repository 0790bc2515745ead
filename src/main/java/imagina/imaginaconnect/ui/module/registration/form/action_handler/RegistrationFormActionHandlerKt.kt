package imagina.imaginaconnect.ui.module.registration.form.action_handler
