package unnamed;

import eu.almenex.core.util.AppUtils;

/**
 * Leaves the room after a delay if the same room is still current.
 */
class DelayedRoomCheck implements Runnable {

	/** The room ID that was current when the check was scheduled. */
	public String roomId;

	public DelayedRoomCheck(String roomId)
	{
		this.roomId = roomId;
	}

	@Override
	public void run()
	{
		MultiplayerManager2 manager = MultiplayerManager2.instance;
		SocialService service = manager.service;
		synchronized(service)
		{
			// A null captured room never matches, so a check scheduled outside a room never
			// leaves.
			if(AppUtils.stringsEqualNonNull(this.roomId, service.currentRoom))
			{
				// Java monitors are reentrant, so this call can take the service lock again. A
				// delay of 0 makes it leave at once.
				manager.scheduleLeave(service.leaveFlags, 0);
			}
		}
	}
}
