package imagina.imaginaconnect.manager.login
