/*
 * Records splash screen view calls and forwards them, so that calls made while no view is attached
 * are not lost. Each SplashView method wraps its call in a command, registers that command with
 * the view command queue, invokes the method on every attached view, and then lets the command's
 * strategy react. Four commands use a one-execution strategy, so a call made with no view is kept
 * and replayed once to the next view that attaches. The message command uses a skip strategy, so
 * it is dropped when no view is attached.
 */
package com.gartebex.ui.main.splash;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class SplashViewState extends MvpViewState<SplashView> implements SplashView {
    @Override
    public void showLoading() {
        SplashViewState.InitDrawerCommand initDrawerCommand = new SplashViewState.InitDrawerCommand();
        // beforeApply registers the command under its strategy, and a one-execution command stays
        // queued until afterApply runs.
        this.viewCommands.beforeApply(initDrawerCommand);

        // Returning here skips afterApply, so the queued command stays pending and is applied once
        // a view attaches.
        if (this.hasNotView()) {
            return;
        }

        for (SplashView view : this.views) {
            view.showLoading();
        }

        // afterApply lets the one-execution strategy remove the command now that every attached
        // view has run it, so it is not replayed on reattach.
        this.viewCommands.afterApply(initDrawerCommand);
    }

    @Override
    public void hideLoading() {
        SplashViewState.StartLocationUpdatesCommand startLocationUpdatesCommand = new SplashViewState.StartLocationUpdatesCommand();
        this.viewCommands.beforeApply(startLocationUpdatesCommand);

        if (this.hasNotView()) {
            return;
        }

        for (SplashView view : this.views) {
            view.hideLoading();
        }

        this.viewCommands.afterApply(startLocationUpdatesCommand);
    }

    @Override
    public void openMainScreen() {
        SplashViewState.StartLocationUpdateWithPermissionCheckingCommand startLocationUpdateWithPermissionCheckingCommand = new SplashViewState.StartLocationUpdateWithPermissionCheckingCommand();
        this.viewCommands.beforeApply(startLocationUpdateWithPermissionCheckingCommand);

        if (this.hasNotView()) {
            return;
        }

        for (SplashView view : this.views) {
            view.openMainScreen();
        }

        this.viewCommands.afterApply(startLocationUpdateWithPermissionCheckingCommand);
    }

    @Override
    public void unlockDrawer() {
        SplashViewState.UnlockDrawerCommand unlockDrawerCommand = new SplashViewState.UnlockDrawerCommand();
        this.viewCommands.beforeApply(unlockDrawerCommand);

        if (this.hasNotView()) {
            return;
        }

        for (SplashView view : this.views) {
            view.unlockDrawer();
        }

        this.viewCommands.afterApply(unlockDrawerCommand);
    }

    @Override
    public void showMessage(int messageCode) {
        // The code is kept in the command so that any later apply passes the same value.
        SplashViewState.ShowFailMessageCommand showFailMessageCommand = new SplashViewState.ShowFailMessageCommand(messageCode);
        this.viewCommands.beforeApply(showFailMessageCommand);

        if (this.hasNotView()) {
            return;
        }

        for (SplashView view : this.views) {
            view.showMessage(messageCode);
        }

        this.viewCommands.afterApply(showFailMessageCommand);
    }

    public class ShowFailMessageCommand extends ViewCommand<SplashView> {
        public final int messageCode;

        ShowFailMessageCommand(int messageCode) {
            // SkipStrategy never stores the command, so a message sent with no attached view is
            // not shown.
            super("showFailMessage", SkipStrategy.class);
            this.messageCode = messageCode;
        }

        @Override
        public void apply(SplashView view) { view.showMessage(messageCode); }
    }

    public class StartLocationUpdateWithPermissionCheckingCommand extends ViewCommand<SplashView> {
        /**
         * Applying this command calls openMainScreen, and the tag string only identifies the
         * command in the queue.
         */
        StartLocationUpdateWithPermissionCheckingCommand() { super("startLocationUpdateWithPermissionChecking", OneExecutionStateStrategy.class); }

        @Override
        public void apply(SplashView view) { view.openMainScreen(); }
    }

    public class StartLocationUpdatesCommand extends ViewCommand<SplashView> {
        /**
         * Applying this command replays hideLoading.
         */
        StartLocationUpdatesCommand() { super("startLocationUpdates", OneExecutionStateStrategy.class); }

        @Override
        public void apply(SplashView view) { view.hideLoading(); }
    }

    public class UnlockDrawerCommand extends ViewCommand<SplashView> {
        UnlockDrawerCommand() { super("unlockDrawer", OneExecutionStateStrategy.class); }

        @Override
        public void apply(SplashView view) { view.unlockDrawer(); }
    }

    public class InitDrawerCommand extends ViewCommand<SplashView> {
        /**
         * Applying this command replays showLoading.
         */
        InitDrawerCommand() { super("initDrawer", OneExecutionStateStrategy.class); }

        @Override
        public void apply(SplashView view) { view.showLoading(); }
    }
}
