/*
 * Installs ViewPump with LocalizationInterceptor when the application starts, before any activity
 * inflates views.
 */
package imagina.imaginaconnect.services

import android.app.Application
import imagina.imaginaconnect.ressources.localization.LocalizationInterceptor
import io.github.inflationx.viewpump.ViewPump

class MyApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        ViewPump.init(ViewPump.builder()
            .addInterceptor(LocalizationInterceptor).build())
    }

}
