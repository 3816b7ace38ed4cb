// Stand-in for Mixin's @Accessor annotation: names the target field a mixin interface method reads or writes.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Accessor {
	String value() default "";

	boolean remap() default true;
}
