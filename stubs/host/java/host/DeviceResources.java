/*
 * Part of the device that Robolectric stands for (see AppHost), registered for the start and the tests in
 * src/test/resources/robolectric.properties. A Resources made without a class loader (new Resources(assets, metrics,
 * configuration)) takes the system class loader, which on a device holds the framework's classes; under Robolectric it
 * holds a second, uninstrumented copy of them, so framework drawables named by class fail to load. Here such a
 * Resources gets the loader that holds the framework's classes, as on a device.
 */
package host;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Resources.class)
public class DeviceResources extends ShadowResources {

    @RealObject
    private Resources real;

    @Implementation
    protected void __constructor__(ClassLoader classLoader) {
        Shadow.invokeConstructor(Resources.class, real,
                ClassParameter.from(ClassLoader.class, classLoader == null ? Resources.class.getClassLoader() : classLoader));
    }
}
