// Stand-in for JourneyMap's EntityDTO: a tracked entity.
package journeymap.client.model;

import java.lang.ref.WeakReference;

import net.minecraft.entity.LivingEntity;

public class EntityDTO {
	public final WeakReference<LivingEntity> entityLivingRef;

	public EntityDTO(LivingEntity entity) {
		this.entityLivingRef = new WeakReference<>(entity);
	}
}
