/*
 * Marks a class for discovery as a plugin; runtime retention lets the loader read id and name
 * reflectively.
 */
package velrifen.common.utils.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IPregenPlugin {

    String id();
    /**
     * Display name
     */
    String name();
}
