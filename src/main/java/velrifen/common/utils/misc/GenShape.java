/*
 * Defines the two area shapes, square and circle, used for chunk generation and deletion. Each
 * shape supplies chunk-count estimates for a radius, a ring or a corner-bounded area, a membership
 * test for offsets from the centre, a translated display name, and factories that build the
 * matching generation or deletion task. The base methods all throw UnsupportedOperationException,
 * so each constant works only because it overrides every one of them. The factories turn the
 * centre coordinates into a ChunkPos and pass the GenerationType as its index.
 */
package velrifen.common.utils.misc;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.tasks.DeletionCircle;
import velrifen.common.deleter.tasks.DeletionCircleArea;
import velrifen.common.deleter.tasks.DeletionCircleExpansion;
import velrifen.common.deleter.tasks.DeletionSquare;
import velrifen.common.deleter.tasks.DeletionSquareArea;
import velrifen.common.deleter.tasks.DeletionSquareExpansion;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.CircleAreaTask;
import velrifen.common.generator.tasks.CircleExpansionTask;
import velrifen.common.generator.tasks.CircleTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.generator.tasks.SquareAreaTask;
import velrifen.common.generator.tasks.SquareExpansionTask;
import velrifen.common.generator.tasks.SquareTask;

public enum GenShape {
	SQUARE{
		@Override
		public long calculateRadius(long radius) {
			// A radius r spans 2r chunks per side, so the count is (2r)² = 4r². For example, r = 5
			// gives 100.
			return radius*radius*4;
		}
		/**
		 * Calculates how many chunks lie between the two radii.
		 * @param minRadius
		 * @param maxRadius
		 * @return
		 */
		@Override
		public long calculateRadius(long minRadius,long maxRadius) {
			// This is the outer square minus the inner one. For example, min 2 and max 5 give 100
			// − 16 = 84.
			return maxRadius*maxRadius*4-minRadius*minRadius*4;
		}
		@Override
		public long calculateRadius(ChunkPos from,ChunkPos to) {
			// The width-height product, as the area ends before its "to" corner, e.g. from (0,0)
			// to (10,10) gives 100.
			return (to.field_77276_a-from.field_77276_a)*(to.field_77275_b-from.field_77275_b);
		}
		@Override
		public boolean isInsideArea(int radius, int x, int z) {
			// The bounds are half-open, so radius 2 accepts x and z from −2 to 1. That is four
			// columns per axis, matching the 4r² count above.
			return x>=-radius&&x<radius&&z>=-radius&&z<radius;
		}
		@Override
		public ITextComponent getName() {
			return TextUtil.translate("task.chunk_pregen.shape_type.square");
		}
		@Override
		public ITask createRadiusGenTask(String name, int x, int z,int radius,GenerationType type,RegistryKey<World> dim) {
			// Only the numeric index of the GenerationType reaches the task.
			return new SquareTask(name, dim,type.getIndex(), new ChunkPos(x, z), radius);
		}
		@Override
		public ITask createExpansionGenTask(String name, int x, int z,int minRadius,int maxRadius,GenerationType type,RegistryKey<World> dim) {
			return new SquareExpansionTask(name, dim,type.getIndex(), new ChunkPos(x, z),minRadius, maxRadius);
		}
		@Override
		public ITask createAreaGenTask(String name, ChunkPos min, ChunkPos max,GenerationType type,RegistryKey<World> dim) {
			return new SquareAreaTask(name, dim,type.getIndex(), min, max);
		}
		@Override
		public IDeletionTask createRadiusDeleteTask(String name, int x, int z,int radius,RegistryKey<World> dim) {
			return new DeletionSquare(name, dim, new ChunkPos(x, z), radius);
		}
		@Override
		public IDeletionTask createExpansionDeleteTask(String name, int x, int z,int minRadius,int maxRadius,RegistryKey<World> dim) {
			return new DeletionSquareExpansion(name, dim, new ChunkPos(x, z), minRadius, maxRadius);
		}
		@Override
		public IDeletionTask createAreaDeleteTask(String name, ChunkPos min, ChunkPos max,RegistryKey<World> dim) {
			return new DeletionSquareArea(name, dim, min, max);
		}
	},CIRCLE{
		@Override
		public long calculateRadius(long radius) {
			// Uses πr², truncated toward zero. For example, r = 10 gives 314.159, which becomes
			// 314.
			return (long) (radius*radius*Math.PI);
		}
		/**
		 * Calculates how many chunks lie between the two radii.
		 * @param minRadius
		 * @param maxRadius
		 * @return
		 */
		@Override
		public long calculateRadius(long minRadius,long maxRadius) {
			// This is the ring area, truncated once after the subtraction. For example, min 2 and
			// max 5 give 78.54 − 12.57 = 65.97, which becomes 65.
			return (long) (maxRadius*maxRadius*Math.PI-minRadius*minRadius*Math.PI);
		}
		@Override
		public long calculateRadius(ChunkPos from,ChunkPos to) {
			// Estimates the ellipse inscribed in the rectangle as π/4 of its width-height product.
			// For example, (0,0) to (10,10) gives 100 × 0.785 = 78.5, which becomes 78.
			return (long) (((to.field_77276_a-from.field_77276_a)*(to.field_77275_b-from.field_77275_b))*Math.PI*0.25);
		}
		@Override
		public boolean isInsideArea(int radius, int x, int z) {
			// The comparison is strict, so points exactly on the radius are excluded. For example,
			// with radius 3, (3,0) fails because 9 is not below 9, while (2,2) passes because 8 <
			// 9.
			return x*x + z*z < radius*radius;
		}
		@Override
		public ITextComponent getName() {
			return TextUtil.translate("task.chunk_pregen.shape_type.circle");
		}
		@Override
		public ITask createRadiusGenTask(String name, int x, int z,int radius,GenerationType type,RegistryKey<World> dim) {
			return new CircleTask(name, dim,type.getIndex(), new ChunkPos(x, z), radius);
		}
		@Override
		public ITask createExpansionGenTask(String name, int x, int z,int minRadius,int maxRadius,GenerationType type,RegistryKey<World> dim) {
			return new CircleExpansionTask(name,dim, type.getIndex(), new ChunkPos(x, z), minRadius, maxRadius);
		}
		@Override
		public ITask createAreaGenTask(String name, ChunkPos min, ChunkPos max,GenerationType type,RegistryKey<World> dim) {
			return new CircleAreaTask(name, dim,type.getIndex(), min, max);
		}
		@Override
		public IDeletionTask createRadiusDeleteTask(String name, int x, int z,int radius,RegistryKey<World> dim) {
			return new DeletionCircle(name, dim, new ChunkPos(x, z), radius);
		}
		@Override
		public IDeletionTask createExpansionDeleteTask(String name, int x, int z,int minRadius,int maxRadius,RegistryKey<World> dim) {
			return new DeletionCircleExpansion(name, dim, new ChunkPos(x, z), minRadius, maxRadius);
		}
		@Override
		public IDeletionTask createAreaDeleteTask(String name, ChunkPos min, ChunkPos max,RegistryKey<World> dim) {
			return new DeletionCircleArea(name, dim, min, max);
		}
	};
	
	/**
	 * Each default below throws, so calling a method that a constant does not override fails at
	 * runtime.
	 */
	public long calculateRadius(long radius) {
		throw new UnsupportedOperationException();
	}
	
	public long calculateRadius(long minRadius,long maxRadius) {
		throw new UnsupportedOperationException();
	}
	
	public long calculateRadius(ChunkPos from,ChunkPos to) {
		throw new UnsupportedOperationException();
	}

	public boolean isInsideArea(int radius, int x, int z) {
		throw new UnsupportedOperationException();
	}
	
	public ITextComponent getName() {
		throw new UnsupportedOperationException();
	}

	public ITask createRadiusGenTask(String name, int x, int z, int radius,GenerationType type,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}

	public ITask createExpansionGenTask(String name, int x, int z, int minRadius, int maxRadius,GenerationType type,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}

	public ITask createAreaGenTask(String name, ChunkPos min, ChunkPos max,GenerationType type,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}

	public IDeletionTask createRadiusDeleteTask(String name, int x, int z, int radius,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}

	public IDeletionTask createExpansionDeleteTask(String name, int x, int z, int minRadius, int maxRadius,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}

	public IDeletionTask createAreaDeleteTask(String name, ChunkPos min, ChunkPos max,RegistryKey<World> dim) {
		throw new UnsupportedOperationException();
	}
}
