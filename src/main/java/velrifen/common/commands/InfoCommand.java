/*
 * Handles the "info" branch. listen and unlisten add or remove the sender in ServerManager's live
 * listener set. autolisten reports the sender's stored preference in TaskStorage, and its enable,
 * disable and reset children set or clear that preference.
 */
package velrifen.common.commands;

import velrifen.base.api.TextUtil;
import velrifen.common.base.TaskStorage;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.CommandBuilder;
import velrifen.common.utils.misc.CommandWrapper;

public class InfoCommand {

	public static CommandBuilder createInfoCommand() {
		CommandBuilder builder = new CommandBuilder("info");
		builder.literal("listen", InfoCommand::listen).popTop();
		builder.literal("unlisten", InfoCommand::unlisten).popTop();
		// autolisten runs autoListenState on its own, and pop steps back to it so that disable and
		// reset sit beside enable under autolisten.
		builder.literal("autolisten", InfoCommand::autoListenState).literal("enable", InfoCommand::enableAuto).pop();
		builder.literal("disable", InfoCommand::disableAuto).pop();
		builder.literal("reset", InfoCommand::resetAuto).popTop();
		return builder;
	}
	public static void listen(CommandWrapper source) {
		ServerManager.INSTANCE.addListener(source.getSenderId());
	}
	public static void unlisten(CommandWrapper source) {
		ServerManager.INSTANCE.removeListener(source.getSenderId());
	}
	public static void enableAuto(CommandWrapper source) {
		// add returns false when the sender already holds this setting, which produces the
		// "already" error instead of the confirmation.
		if(TaskStorage.getListeners().add(source.getSenderId(), true))
			source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.listening.started", source.getSource().func_197037_c()));
		else
			source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.info.listening.already", source.getSource().func_197037_c()));
	}
	public static void disableAuto(CommandWrapper source) {
		if(TaskStorage.getListeners().add(source.getSenderId(), false))
			source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.ignoring.started", source.getSource().func_197037_c()));
		else
			source.sendErrorMessage(TextUtil.translate("command.chunk_pregen.info.ignoring.already", source.getSource().func_197037_c()));
	}
	public static void resetAuto(CommandWrapper source) {
		// Removal is unconditional, so reset always reports success, even if nothing was stored.
		TaskStorage.getListeners().remove(source.getSenderId());
		source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.reset", source.getSource().func_197037_c()));
	}
	public static void autoListenState(CommandWrapper source) {
		// State 0 means listening, 1 means ignoring and 2 means neither; any other value sends no
		// message.
		switch(TaskStorage.getListeners().getState(source.getSenderId())) {
		case 0: source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.listening.state", source.getName())); break;
		case 1: source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.ignoring.state", source.getName())); break;
		case 2: source.sendFeedBackMessage(TextUtil.translate("command.chunk_pregen.info.not_listening.state", source.getName())); break;

		}
	}
}
