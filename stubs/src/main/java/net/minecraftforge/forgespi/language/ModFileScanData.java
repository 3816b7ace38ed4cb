// Stand-in for Forge's ModFileScanData: the annotations found while scanning a mod's class files.
package net.minecraftforge.forgespi.language;

import java.util.LinkedHashSet;
import java.util.Set;

import org.objectweb.asm.Type;

public class ModFileScanData {
	private final Set<AnnotationData> annotations = new LinkedHashSet<>();

	/** @return the live set; the scanner adds what it finds */
	public Set<AnnotationData> getAnnotations() {
		return annotations;
	}

	public static class AnnotationData {
		private final Type annotationType;
		private final String memberName;

		/**
		 * @param memberName for an annotation on a class, the class's binary name
		 */
		public AnnotationData(Type annotationType, String memberName) {
			this.annotationType = annotationType;
			this.memberName = memberName;
		}

		public Type getAnnotationType() {
			return annotationType;
		}

		public String getMemberName() {
			return memberName;
		}
	}
}
