package imagina.imaginaconnect;

/**
 * Activates the binding of every layout file when data binding is enabled in the build process.
 */
public class DataBindingTriggerClass {
}
