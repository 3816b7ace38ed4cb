/*
 * Wraps a Brigadier command context so command code can read arguments with fallbacks and reply
 * through one object that also serves as ICommandSource and as a Consumer of text. Argument reads
 * go straight to the context. Every outgoing message first passes through ensureReadable, which
 * keys on the sender's UUID, before it reaches the context's CommandSource. The context is set
 * once in the constructor and is shared by every method.
 */
package velrifen.common.utils.misc;

import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.command.CommandSource;
import net.minecraft.command.ICommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

import velrifen.base.api.TextUtil;
import velrifen.common.networking.NetworkManager;

public class CommandWrapper implements ICommandSource, Consumer<ITextComponent> {
    CommandContext<CommandSource> context;
    
    public CommandWrapper(CommandContext<CommandSource> context) {
        this.context=context;
    }
    
    /**
     * Brigadier's getArgument throws IllegalArgumentException both for an unknown id and for a
     * type mismatch. Both are caught here, so an absent argument and a mistyped one both give
     * false.
     */
    public boolean hasValue(String id,Class<?> typeClass) {
        try {
            return this.context.getArgument(id, typeClass)!=null;
        }catch(Exception e) {
            return false;
        }
    }
    
    /**
     * Uses the same catch as hasValue, so any failed lookup returns defaultValue. get below lets
     * the exception through instead.
     */
    public <T> T getOrDefault(String id,Class<T> typeClass,T defaultValue) {
        try {
            return this.context.getArgument(id, typeClass);
        }catch(Exception e) {
            return defaultValue;
        }
    }
    
    public <T> T get(String id,Class<T> typeClass) {
        return this.context.getArgument(id, typeClass);
    }
    
    public RegistryKey<World> getDimension(String id){
    	// When the id argument is missing or is not a ResourceLocation, the location reached from
    	// the command source through func_197023_e, func_234923_W_ and func_240901_a_ is used
    	// instead. That location is then wrapped into a key under Registry.field_239699_ae_.
    	return RegistryKey.func_240903_a_(Registry.field_239699_ae_,this.getOrDefault(id,ResourceLocation.class,this.getSource().func_197023_e().func_234923_W_().func_240901_a_()));
    }
    
    public void sendErrorMessage(ITextComponent message) {
        if(this.context!=null)
            this.context.getSource().func_197021_a(this.ensureReadable(message));
    }
    
    public void sendFeedBackMessage(ITextComponent message) {
        if(this.context!=null)
            this.context.getSource().func_197030_a(this.ensureReadable(message), true);
    }
    
    public CommandContext<CommandSource> getContext(){
        return this.context;
    }
    
    public CommandSource getSource(){
        return this.context.getSource();
    }
    
    public UUID getSenderId() {
        Entity entity=this.getSource().func_197022_f();
        // Returns null for any source entity that is not a PlayerEntity. Because instanceof is
        // false for null, this also covers a source with no entity.
        return entity instanceof PlayerEntity?entity.func_110124_au():null;
    }
    
    public String getTextName() {
        return this.getSource().func_197037_c();
    }
    
    public ITextComponent getName() {
    	return this.getSource().func_197019_b();
    }
    
    @SuppressWarnings("resource")
	private ITextComponent ensureReadable(ITextComponent comp) {
    	// The sender id, which is null for non-players, is checked through NetworkManager. When
    	// isInstalledOnClient returns false, the component goes through TextUtil.serverTranslate;
    	// otherwise it is sent unchanged.
    	return !NetworkManager.INSTANCE.isInstalledOnClient(this.getSenderId())?TextUtil.serverTranslate(comp):comp;
    }

    @Override
    public void accept(ITextComponent t) {
        // Consumer entry point. It passes a null UUID, which func_145747_a never reads.
        this.func_145747_a(t,null);
    }
    
    @Override
    public void func_145747_a(ITextComponent component,UUID id) {
        if(this.context==null)return;
        // Delivers the message exactly as sendFeedBackMessage does, including the true flag.
        this.context.getSource().func_197030_a(this.ensureReadable(component), true);
    }
    
    @Override
    public boolean func_195039_a() {
        return true;
    }
    
    @Override
    public boolean func_195040_b() {
        return true;
    }

    @Override
    public boolean func_195041_r_() {
        return true;
    }
    
}
