/*
 * A screen that starts the server request for the current game phase, then turns its outcome into
 * navigation or a message dialog. onShow runs the request once on a BackgroundTask; a status goes
 * to showErrorCode and an exception goes to handleException. The timer field doubles as a guard:
 * cancel, showErrorCode and handleException each set it to null under the instance lock. A status
 * arriving after that is dropped before showErrorCode, and handleException returns at once. Each
 * outcome sets state, and sometimes kind, which decide what the dialog's two listeners do when the
 * user acts.
 */
package unnamed;

import java.io.IOException;

public abstract class ErrorHandler extends BaseScreen
{
	/**
	 * Read by callback to pick its action; showErrorCode and handleException set it, and callback
	 * itself moves 4 to 5.
	 */
	private int state;
	/**
	 * Read by secondaryCallback; showErrorCode sets it to 0, 1 or 8.
	 */
	private int kind;
	private TimeoutTask timer;
	private boolean started;
	public String message;
	public boolean hasDetail = false;
	public String detail;
	public String title;
	private ItemListener callback = new ItemListener()
	{
		private final ErrorHandler owner = ErrorHandler.this;

		// By state: 1 aborts the request and returns to screenId; 2, 3 and 10 retry, cancel or
		// resume the cursor; 4 restarts the navigator; 7 resets the route phase and opens screen
		// 13. Those cases return, and 5 and 9 do not. State 5 finishes the navigator and then also
		// goes back. State 9 clears the address and storage before going back, and any other state
		// just goes back.
		public final void onAction(){
			if (ErrorHandler.getState(this.owner) == 1){
				BaseScreen.game.abortRequest();
				BaseScreen.navigator.switchTo(this.owner.screenId, false);
				return;
			}
			if ((ErrorHandler.getState(this.owner) == 2) || (ErrorHandler.getState(this.owner) == 3) || (ErrorHandler.getState(this.owner) == 10)){
				MapMidlet cursor = BaseScreen.game.getCursor();
				// State 3 falls to the default case and cancels the cursor.
				switch (ErrorHandler.getState(this.owner)){
				case 2:
					cursor.retry();
					break;
				case 10:
					cursor.resume();
					break;
				default:
					cursor.cancel();
				}
				
				return;
			}
			if (ErrorHandler.getState(this.owner) == 4){
				// Moving to 5 before the restart means a later action on this dialog finishes the
				// navigator instead of restarting again.
				ErrorHandler.setState(this.owner, 5);
				BaseScreen.navigator.restart();
				return;
			}
			if (ErrorHandler.getState(this.owner) == 5){
				BaseScreen.navigator.finish();
			}
			else if (ErrorHandler.getState(this.owner) == 7){
				BaseScreen.game.subMode = 0;
				BaseScreen.game.progress = 0;
				// restart(1) runs only when the game flags it; subMode, progress, phase 3 and
				// screen 13 are set either way.
				if (BaseScreen.game.restartNeeded) {
					BaseScreen.game.restart(1);
				}
				BaseScreen.game.phase = 3;
				BaseScreen.navigator.switchTo(13, true);
				return;
			}
			else if (ErrorHandler.getState(this.owner) == 9){
				BaseScreen.game.setAddress(null, null, null, null, false);
				BaseScreen.storage.clear();
			}
			BaseScreen.navigator.goBack();
		}
	};

	private ItemListener secondaryCallback = new ItemListener()
	{
		private final ErrorHandler owner = ErrorHandler.this;

		public final void onAction(){
			// Kinds 1 and 8 abort the request and return to screenId, kind 6 resets the session
			// before returning, and any other kind goes back.
			switch (ErrorHandler.getKind(this.owner)){
			case 1:
				BaseScreen.game.abortRequest();
				BaseScreen.navigator.switchTo(this.owner.screenId, false);
				break;
			case 6:
				BaseScreen.game.session.reset();
				BaseScreen.navigator.switchTo(this.owner.screenId, false);
				break;
			case 8:
				BaseScreen.game.abortRequest();
				BaseScreen.navigator.switchTo(this.owner.screenId, false);
				break;
			default:
				BaseScreen.navigator.goBack();
			}
		}
	};

	public ErrorHandler()
	{
		// Picks the waiting message from game.phase. Phase 3 also adds a detail line chosen by
		// subMode. Phases 4, 5, 6, 15, 16, 17 and 24 choose between two strings by upgradeMode,
		// and unlisted phases share one default string.
		this.title = resources.getString((short)69);
		switch (game.phase){
		case 3:
			this.message = resources.getString((short)70);
			this.hasDetail = true;
			if (game.subMode == 0){
				this.detail = resources.getString((short)740);
			}
			else{
				this.detail = resources.getString((short)741);
			}
			break;
		case 13:
			this.message = resources.getString((short)312);
			break;
		case 9:
			this.message = resources.getString((short)185);
			break;
		case 19:
			this.message = resources.getString((short)185);
			break;
		case 4:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			}
			else
				this.message = resources.getString((short)71);
			break;
		case 5:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			}
			else
				this.message = resources.getString((short)71);
			break;
		case 6:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			} else
				this.message = resources.getString((short)71);
			break;
		case 15:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			} else {
				this.message = resources.getString((short)71);
			}
			break;
		case 16:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			} else {
				this.message = resources.getString((short)71);
			}
			break;
		case 17:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			} else {
				this.message = resources.getString((short)71);
			}
			break;
		case 24:
			if (game.upgradeMode) {
				this.message = resources.getString((short)312);
			} else {
				this.message = resources.getString((short)71);
			}
			break;
		case 20:
			this.message = resources.getString((short)445);
			break;
		case 21:
			this.message = resources.getString((short)72);
			break;
		case 22:
			this.message = resources.getString((short)72);
			break;
		case 8:
			this.message = resources.getString((short)534);
			break;
		case 7:
		case 10:
		case 11:
		case 12:
		case 14:
		case 18:
		case 23:
		default:
			this.message = resources.getString((short)68);
		}
		
		this.state = 0;
		this.kind = 0;
		// The timer is created and scheduled here, so the guard read by onShow's task and by
		// handleException starts non-null; only cancel stops the scheduled task.
		this.timer = new TimeoutTask(this);
		game.scheduler.schedule(this.timer, 1073741823);
	}

	/**
	 * Starts the request of the current phase when the screen first shows; its status, or the
	 * exception that ended it, comes back to this screen unless it was cancelled first.
	 */
	public void onShow(){
		final int type;
		final Object payload;
		if (this.started) {
			return;
		}
		// Setting started first makes any later show a no-op, so one screen issues at most one
		// request.
		this.started = true;
		// Phases not listed return without a request, and the timer stays set until cancel.
		switch (game.phase){
		case 0:
		case 1:
		case 2:
			// the search: its matches, the hits of the match picked, or the next hits
			type = 15;
			payload = game.pendingRequest;
			game.pendingRequest.prepare(game.phase);
			break;
		case 19:
			// the details of the hit picked
			type = 19;
			payload = game.selectedHit;
			break;
		case 3:
			// the route between the planner's origin and destination
			type = 5;
			payload = game.buildRoute(true);
			break;
		case 8:
			type = 3;
			payload = FavoriteList.getInstance();
			break;
		case 12:
			// the account's name, password and pin (LoginScreen, SettingsScreen)
			type = 9;
			payload = game.guidance;
			break;
		case 21:
		case 22:
			type = 21;
			payload = null;
			break;
		default:
			return;
		}
		// type and payload are final locals so the anonymous task can capture them.
		BackgroundTask request = new BackgroundTask(0){
			public final void execute() throws Exception {
				int status = HttpPostRequest.send(type, payload);
				// The check shares the lock with cancel, so a status arriving after cancel is
				// dropped; showErrorCode itself runs outside the lock.
				synchronized (ErrorHandler.this) {
					if (ErrorHandler.this.timer == null) {
						return;
					}
				}
				showErrorCode(status);
			}

			public final void onFinished() {
				// Only a failure reaches handleException here; a returned status was already
				// handled in execute.
				if (this.error != null) {
					handleException(this.error);
				}
			}
		};
		game.messages.add(request);
	}

	private void showDialog(Layer dialog){
		navigator.showMessage(dialog);
	}

	public final void cancel(){
		// Stopping and clearing the timer under the lock makes any later status or exception from
		// the task be ignored, before the status is reset and the request aborted.
		synchronized (this){
			if (this.timer != null){
				this.timer.cancel();
				this.timer = null;
			}
		}
		game.setStatus(0);
		game.abortRequest();
		// Phase 21 goes back; every other phase returns to screenId.
		if (game.phase == 21) {
			navigator.goBack();
		} else {
			navigator.switchTo(this.screenId, false);
		}
	}

	public final void showErrorCode(int errorcode)
	{
		synchronized (this)
		{
			// Clearing timer here marks the result as handled, so a later handleException call
			// returns without a dialog.
			this.timer = null;
		}
		StringBuffer detail = new StringBuffer(100);

		// high 16 bits carry the error type, low 16 bits the signed code
		int type = errorcode & 0xFFFF0000;
		// Example: 0x0004FFFB gives type 262144 and code -5.
		short code = (short)(errorcode & 0xFFFF);
		String formattedCode = ServerList.formatErrorCode(errorcode);

		// Both a bare 524288 and 0 count as success; state 1 makes a dismissed dialog return to
		// screenId.
		if ((errorcode == 524288) || (errorcode == 0))
		{
			this.state = 1;
			switch (game.phase)
			{
			case 0:
			case 1:
			case 2:
			case 10:
				LocationRequest request = game.pendingRequest;
				request.refresh();
				boolean hasItems;
				// Phases 1 and 2 check the picked items and the others check the whole list; a hit
				// opens screen 27 from phase 0 and screen 12 otherwise.
				if ((game.phase == 1) || (game.phase == 2)) {
					hasItems = request.hasSelectedItems();
				} else {
					hasItems = request.hasItems();
				}
				String caption;
				String alertMessage;
				if (hasItems) {
					if (game.phase == 0) {
						navigator.switchTo(27, true);
					} else {
						navigator.switchTo(12, true);
					}
				} else {
					caption = resources.getString((short)74);
					alertMessage = resources.getString((short)76);
					if (game.phase == 2) {
						// Phase 2 retargets screenId to 27, so dismissing the empty-result dialog
						// returns there.
						this.screenId = 27;
					}
					showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, false));
				}
				break;
			case 3:
				// The saved state is restored before switching to returnScreen, and savedIndex
				// keeps currentIndex unless a restart is needed.
				game.restoreState(game.savedState, false);
				int cur = game.returnScreen;
				game.pendingAction = 6;
				if (!game.restartNeeded) {
					game.savedIndex = game.currentIndex;
				}
				navigator.switchTo(cur, true);
				break;
			case 9:
				navigator.switchTo(14, true);
				break;
			case 19:
				navigator.switchTo(6, true);
				break;
			case 13:
				caption = resources.getString((short)77);
				alertMessage = resources.getString((short)650);
				showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, false));
				break;
			case 20:
				navigator.switchTo(5, false);
				break;
			case 4:
			case 5:
			case 6:
			case 15:
			case 16:
			case 17:
			case 24:
				if (game.upgradeMode)
				{
					// In upgrade mode with storage available, state 0 makes the dialog go back
					// instead of returning to screenId.
					if (storage.isAvailable()) {
						this.state = 0;
					}
					caption = resources.getString((short)77);
					alertMessage = resources.getString((short)650);
				}
				else
				{
					caption = resources.getString((short)77);
					alertMessage = resources.getString((short)78);
				}
				showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, false));
				break;
			case 21:
				// Phases 21 and 22 finish the cursor and stop activation without showing a dialog.
				game.getCursor().finish();
				game.activationProcess.stop();
				break;
			case 22:
				game.getCursor().finish();
				game.activationProcess.stop();
				break;
			case 7:
			case 8:
			case 11:
			case 12:
			case 14:
			case 18:
			case 23:
			default:
				navigator.switchTo(this.screenId, false);
			}
		}
		else if ((game.phase == 4) || (game.phase == 5) || (game.phase == 6) || (game.phase == 15) || (game.phase == 16))
		{
			this.state = 1;
			if (game.upgradeMode) {
				detail.append(resources.getString((short)299));
			} else {
				detail.append(resources.getString((short)368));
			}
			detail.append(formattedCode);
			String caption = resources.getString((short)298);
			String alertMessage = detail.toString();
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else if (game.phase == 13)
		{
			this.state = 1;
			detail.append(resources.getString((short)299));
			detail.append(formattedCode);
			String caption = resources.getString((short)298);
			String alertMessage = detail.toString();
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else if (type == 327680)
		{
			// This type moves to phase 21 and screen 13 without a dialog, and also skips
			// setBusy(false) at the end.
			game.phase = 21;
			navigator.switchTo(13, false);
		}
		else if (type == 262144){
			boolean showAlert = true;
			int alertDisplayType = 4;
			String title = null;

			// Codes -201, -206 and -402 reset the cursor and show nothing. -5 builds a dialog with
			// both listeners, with kind 1 and state 4. An unlisted code shows a dialog with a null
			// title and leaves state as it was.
			switch (code)
			{
			case -5:
				title = resources.getString((short)359);
				detail.append(resources.getString((short)361));
				alertDisplayType = 3;
				this.kind = 1;
				this.state = 4;
				break;
			case -201:
				showAlert = false;
				this.kind = 0;
				game.getCursor().reset();
				break;
			case -206:
				showAlert = false;
				this.kind = 0;
				game.getCursor().reset();
				break;
			case -212:
				title = resources.getString((short)81);
				detail.append(resources.getString((short)350));
				this.state = 1;
				break;
			case -402:
				showAlert = false;
				this.kind = 0;
				game.getCursor().reset();
				break;
			case -401:
				title = resources.getString((short)81);
				detail.append(resources.getString((short)198));
				this.state = 0;
				break;
			}

			detail.append(formattedCode);

			if (showAlert)
			{
				Layer detailsScreen;
				// Display type 3 gets a dialog wired to both listeners, and the rest get a dialog
				// with only callback.
				if (alertDisplayType == 3)
				{
					detailsScreen = NodeFactory.getInstance().create(title, detail.toString(), this.callback, this.secondaryCallback);
				}
				else {
					detailsScreen = NodeFactory.getInstance().create(title, detail.toString(), this.callback, false);
				}
				showDialog(detailsScreen);
			}
		}
		else if (type == 393216)
		{
			// Each code picks its detail string; -300, -301, -305, -307, -310 and any unlisted
			// code share one.
			switch (code)
			{
			case -302:
				detail.append(resources.getString((short)83));
				break;
			case -308:
				detail.append(resources.getString((short)368));
				break;
			case -311:
				detail.append(resources.getString((short)513));
				break;
			case -306:
				detail.append(resources.getString((short)86));
				break;
			case -300:
			case -301:
			case -305:
			case -307:
			case -310:
			default:
				detail.append(resources.getString((short)87));
				break;
			case -304:
				detail.append(resources.getString((short)85));
				break;
			case -309:
				detail.append(resources.getString((short)512));
				break;
			case -303:
				detail.append(resources.getString((short)84));
			}

			detail.append(ServerList.formatErrorCode(errorcode));

			// Phase 22 uses state 10, so the action resumes the cursor; other phases use 2, so it
			// retries.
			if (game.phase == 22) {
				this.state = 10;
			} else {
				this.state = 2;
			}
			String caption = resources.getString((short)74);
			String alertMessage = detail.toString();
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else if ((type == 524288) && (code == -4))
		{
			this.state = 1;
			String caption = resources.getString((short)88);
			String alertMessage = resources.getString((short)89);
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else if ((type == 524288) && (code == -209))
		{
			boolean showDialog = false;
			String caption = null;

			if (PersistentStorage.getInstance().accountName != "")
			{
				// With an account name, the dialog gets only this suffix and a null caption, and
				// state keeps its previous value.
				detail.append(" (8:-209P)");
			}
			else
			{
				caption = resources.getString((short)81);
				detail.append(resources.getString((short)263));
				if (game.phase == 22) {
					this.state = 10;
				} else {
					this.state = 2;
				}
				detail.append(" (8:-209A)");
			}

			Layer screen = NodeFactory.getInstance().create(caption, detail.toString(), this.callback, false);

			showDialog(screen);
		} else if ((type == 524288) && (code == -308)){
			String caption = resources.getString((short)74);

			detail = new StringBuffer();
			detail.append(resources.getString((short)435));
			detail.append(formattedCode);

			this.state = 1;
			showDialog(NodeFactory.getInstance().create(caption, detail.toString(), this.callback, true));
		} else if ((type == 589824) && (code == 1)){
			// State 0 makes the dialog go back once activation has been stopped.
			this.state = 0;

			String alertMessage = resources.getString((short)515);

			game.activationProcess.stop();

			String title = resources.getString((short)77);
			showDialog(NodeFactory.getInstance().create(title, alertMessage, this.callback, false));
		}
		else {
			boolean showSecondary = false;

			// Fallback for every other outcome: phase 21 goes back on action and other phases
			// return to screenId, though type 524288 forces state 1 before its own cases.
			if (game.phase == 21) {
				this.state = 0;
			} else {
				this.state = 1;
			}

			if (type == 65536) {
				detail.append(formattedCode);
				detail.append(" ");
				detail.append(resources.getString((short)92));
			} else if (type == 524288) {
				this.state = 1;

				switch (code)
				{
				case -501:
					detail.append(resources.getString((short)442));
					break;
				case -503:
				case -504:
					detail.append(resources.getString((short)472));
					break;
				case -502:
					detail.append(resources.getString((short)471));
					// -502 sets state 7 and kind 8. The primary action then resets the route
					// phase, and the secondary one aborts and returns to screenId.
					this.state = 7;
					this.kind = 8;
					showSecondary = true;
					break;
				default:
					detail.append(resources.getString((short)90));
					break;
				}

				detail.append(formattedCode);
			} else {
				detail.append(resources.getString((short)90));
				detail.append(formattedCode);
			}
			String caption = resources.getString((short)74);
			String alertMessage = detail.toString();

			Layer screen;
			if (showSecondary) {
				screen = NodeFactory.getInstance().create(caption, alertMessage, this.callback, this.secondaryCallback);
			} else {
				screen = NodeFactory.getInstance().create(caption, alertMessage, this.callback, true);
			}
			showDialog(screen);
		}

		if ((type != 65536) && (type != 327680) && (game.phase != 21) && (game.phase != 22)) {
			game.setBusy(false);
		}
	}

	public final void handleException(Exception excp)
	{
		// Returning when timer is already null means a cancelled screen, or one whose status was
		// already shown, ignores the exception.
		synchronized (this)
		{
			if (this.timer == null) {
				return;
			}
			this.timer = null;
		}

		// Phase 21 uses state 0 so the dialog goes back; other phases return to screenId.
		if (game.phase == 21) {
			this.state = 0;
		} else {
			this.state = 1;
		}

		String caption;
		String alertMessage;
		// The three dialogs differ only in text: interrupted and I/O failures get fixed messages,
		// and anything else shows the exception's toString.
		if ((excp instanceof InterruptedException))
		{
			caption = resources.getString((short)91);
			alertMessage = resources.getString((short)351);
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else if ((excp instanceof IOException))
		{
			caption = resources.getString((short)91);
			alertMessage = resources.getString((short)92);
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
		else
		{
			caption = resources.getString((short)91);
			alertMessage = excp.toString();
			showDialog(NodeFactory.getInstance().create(caption, alertMessage, this.callback, true));
		}
	}

	/**
	 * The listeners go through these static accessors to read state and kind and to set state.
	 */
	public static int getState(ErrorHandler eh)
	{
		return eh.state;
	}

	public static int setState(ErrorHandler eh, int state)
	{
		eh.state = state;
		return state;
	}

	public static int getKind(ErrorHandler eh)
	{
		return eh.kind;
	}
}
