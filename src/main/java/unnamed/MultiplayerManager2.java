package unnamed;

import eu.dalnovel.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;

import com.google.android.gms.common.images.ImageManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.ToastManager;

/**
 * Mediates between the game's Multiplayer UI and session, and the middleware SocialService.
 */
public class MultiplayerManager2 implements com.google.android.gms.common.images.b
{
	
	/** The singleton instance. */
	public static MultiplayerManager2 instance = null;

	/**
	 * Callers get the live registry, not a copy.
	 */
	public final PeerRegistry getPeerRegistry()
	{
		return peerRegistry;
	}


	protected NewsFeed session;

	protected SocialService service;

	protected PeerRegistry peerRegistry;

	protected ImageManager imageManager;

	/** Diameter of player avatars. */
    public int avatarSize;

    /** The local peer's information. */
    public PeerInfo localPeer;


    /** The remote peers connected to the current room, if any. */
    protected ArrayList peers;

    public SparseIntArray buttonFlags;

	public Handler handler;

	protected PeerInfo avatarPeer;

	protected int avatarIdCounter;
	
	/**
	 * Builds a new socialservice manager singleton instance.
	 */
    public MultiplayerManager2()
    {
        MultiplayerManager2.instance = this;

        this.session = new NewsFeed();
        this.service = new SocialService();
        this.peerRegistry=new PeerRegistry();
        this.imageManager = ImageManager.a(GameApplication.instance);

        // For example, a short side of 1080 px gives (int)172.8 = 172 px.
        this.avatarSize = (int)(ThemeResources.instance.shortSide*0.16f);
        this.localPeer = new PeerInfo();
        this.peers = new ArrayList();
        this.buttonFlags = new SparseIntArray();
        // Maps view id to bits that disable the view: 1 while offline, 2 while not connected. The
        // shop button is disabled only when not connected.
        this.buttonFlags.append(ResourceIds.button_shop, 2);
        this.handler = new Handler();
        // The first avatar id issued is 257.
        this.avatarIdCounter = 256;
    }

    /**
     * Re-evaluates button state. Used after changes in multiplayer-related conditions (room status,
     * online status).
     */
    public final void refreshButtons()
    {
    	BaseActivity currentGameHost = GameApplication.instance.getCurrentGameHost();
		// Runs only when there are mapped buttons and the host has bit 64 set in pendingFlags.
		if(this.buttonFlags.size() != 0 && currentGameHost != null && (currentGameHost.pendingFlags & 64) != 0)
		{
			// Bit 1 is set when offline and bit 2 when not connected. A button stays enabled only
			// if none of its bits are set. For example, shop flag 2 while disconnected gives 2 & 2
			// != 0, so the button is disabled.
			int flags = (GameApplication.instance.isOnlineAndActive() ? 0 : 1)
				| (this.isConnected() ? 0 : 2);
			for(int index = 0, size = this.buttonFlags.size(); index < size; index++)
			{
				int viewId = this.buttonFlags.keyAt(index);
				int flag = this.buttonFlags.valueAt(index);
				View view = currentGameHost.findViewById(viewId);
				if(view instanceof LabeledButton)
				{
					((LabeledButton)view).updateState(true, (flag & flags) == 0);
				}
				if(view instanceof StyledLayout)
				{
					((StyledLayout)view).updateState(true, (flag & flags) == 0);
				}
			}
		}
	}

    /**
     * Rebuilds the news list that the news screen shows.
     */
    public final void resetSession()
    {
        this.session.publish();
    }
    
    /**
     * Gets the news messages collected for the news screen.
     */
    public final ArrayList getSessionPeers()
    {
        return this.session.visible;
    }

    /**
     * Gets the current room's ID.
     */
    public final String getRoomId()
    {
        // An empty room id counts as no room, as does any id while disconnected.
        return this.service.isConnected() && this.localPeer.roomId != null && !this.localPeer.roomId.isEmpty() ?
            this.localPeer.roomId : null;
    }
    
    /**
     * Returns true if there is an active connection to the social service.
     */
    public final boolean isConnected()
    {
        return this.service.isConnected();
    }

    /**
     * Returns true if the multiplayer connection is ready.
     */
    public final boolean isReady()
    {
    	return this.service.isReady();
    }

	/**
	 * Pushes a value across the network.
	 * @param key The value key.
	 * @param value The value.
	 * @return True if the request was submitted, false otherwise.
	 */
    public final boolean putLong(String key, long value)
    {
		// Debug builds never send and always report false.
		return GameApplication.instance.debugBuild ? false
		: this.service.putLong(key, value);
	}

	/**
	 * Pushes a value across the network.
	 * @param key The value key.
	 * @param value The value.
	 * @return True if the request was submitted, false otherwise.
	 */
    public final boolean putInt(String key, int value)
    {
		return this.service.putInt(key, value);
	}

    /**
     * Deletes a value pushed across the network.
     * @param key The value key.
     * @return True if the request was submitted, false otherwise.
     */
    public final boolean removeValue(String key)
    {
        return this.service.removeValue(key);
    }

	/**
	 * Defines whether session events are enabled.
	 * @param sessionEnabled True to enable events, false to disable them.
	 */
    public final void setSessionEnabled(boolean sessionEnabled)
    {
        this.service.setSessionEnabled(sessionEnabled);
    }
    
    /**
     * Pushes a value across the network.
     */
    public final boolean putBytes(String key, byte type, ByteBuffer data)
    {
        return this.service.putBytes(key, type, data);
    }

    /**
     * Finds a peer by ID. A null ID is considered the local peer.
     * @param id
     */
    public final synchronized PeerInfo findPeer(String id)
    {
        // A null id always resolves to the local peer.
        if(id == null || AppUtils.stringEquals(id, this.localPeer.id))
		{
			return this.localPeer;
		}
		for(int index = 0, size = this.peers.size(); index < size; index++)
		{
			PeerInfo peer = (PeerInfo)this.peers.get(index);
			if(AppUtils.stringEquals(peer.id, id))
			{
				return peer;
			}
		}
		return null;
    }
    
    /**
     * Finds a peer by avatar ID. An ID of zero never matches a peer.
     * @param avatar
     */
    public final synchronized PeerInfo findPeerById(int avatar)
    {
        // Zero is the id of a peer with no loaded avatar, so it must never match.
        if(avatar == 0)
		{
			return null;
		}
		else if(this.localPeer.avatarId == avatar)
		{
			return this.localPeer;
		}
		for(int index = 0, size = this.peers.size(); index < size; index++)
		{
			PeerInfo peer = (PeerInfo)this.peers.get(index);
			if(peer.avatarId == avatar)
			{
				return peer;
			}
		}
		return null;
    }
    
    /**
     * Removes a single peer from the local list.
     * @param id
     */
    protected final synchronized void removePeer(String id)
    {
        if(id != null)
		{
			// The name is removed from the inventory even when no peer with this id is known.
			SlotGrid inventory = GameSession.instance.inventory;
			if(inventory != null)
			{
				inventory.removeName(id);
			}
			PeerInfo peer = this.findPeer(id);
			if(peer != null)
			{
				if(peer != this.localPeer)
				{
					// Bit 1 of the service's leave flags suppresses the toast and sound.
					if((this.service.leaveFlags & 1) == 0)
					{
						ToastManager.showCustomToast(0, null, peer.joined ?
							R.string.social_multiplayer_peer_leave :
							R.string.social_multiplayer_peer_decline, peer.displayName, 0, false);
						SoundManager.instance.playEffect(SoundResources.sound_online_left, true, false, false);
					}
					this.peers.remove(peer);
				}
				else
				{
					// The local peer is not in the peers list. It is reset in place, keeping its
					// room and avatar fields.
					this.localPeer.reset();
				}
				MultiplayerManager.instance.broadcast(5, peer, id);
				this.refreshUi();
			}
		}
    }
    
    /**
     * Removes all peers from the local list.
     */
    protected final synchronized void removeAllPeers()
    {
        // Entries with a null id can never be found by findPeer, so they are dropped directly.
        // Otherwise this loop would not advance.
        while(this.peers.size() > 0)
		{
			String id = ((PeerInfo)this.peers.get(0)).id;
			if(id != null)
			{
				this.removePeer(id);
			}
			else
			{
				this.peers.remove(0);
			}
		}
		// The local peer is removed last, after all remote peers.
		if(this.localPeer.id != null)
		{
			this.removePeer(this.localPeer.id);
		}
		SlotGrid inventory = GameSession.instance.inventory;
		if(inventory != null)
		{
			inventory.clearNames();
		}
		this.refreshUi();
    }

    /**
     * Sets the ID for the current room.
     */
    protected final synchronized void setRoomId(String id)
    {
        // Clears the previous room's avatar data before storing the new id.
        this.clearRoom();
        this.localPeer.roomId = id;
    }

    /**
     * Removes the current room ID and the local peer's avatar data.
     */
    protected final synchronized void clearRoom()
    {
        this.localPeer.roomId = null;
        this.localPeer.avatarRetries = 0;
        this.localPeer.avatarUri = null;
        this.localPeer.avatar = null;
        this.refreshUi();
    }

    /**
     * Returns true if the local host has remote peers connected to a room.
     */
    public final synchronized boolean hasPeers()
    {
        return this.peers.size() > 0;
    }

    /**
     * Updates a peer's data.
     * @param id The peer's unique, persistent ID.
     * @param roomId The peer's current room ID. If it matches the local room ID, the local peer
     * is updated.
     * @param name The peer's name. If null, the ID is used instead.
     * @param avatarUri The URI to the peer's avatar image, if any.
     * @param joined True if the peer has joined.
     */
    protected final synchronized PeerInfo addOrUpdatePeer(String id, String roomId, String name,
		Uri avatarUri, boolean joined)
    {
		PeerInfo peer;
		// A roomId equal to the local room id updates the local peer, whatever id is passed. A
		// null id in any other room changes nothing and returns null.
		if(AppUtils.stringsEqualNonNull(this.localPeer.roomId, roomId))
		{
			peer = this.localPeer;
		}
		else
		{
			if(id != null)
			{
				peer = this.findPeer(id);
				if(peer == null)
				{
					peer = new PeerInfo();
					this.peers.add(peer);
				}
			}
			else
			{
				peer = null;
			}
		}
		if(peer != null)
		{
			SlotGrid inventory;
			if((inventory = GameSession.instance.inventory) != null)
			{
				inventory.addName(id, peer == this.localPeer);
			}
			peer.id = id;
			peer.displayName = (name == null) ? id : name;
			peer.roomId = roomId;
			// Losing the URI also resets the avatar id to 0, and no new fetch is started.
			if(avatarUri == null && peer.avatarUri != null)
			{
				peer.avatarRetries = 0;
				peer.avatarUri = null;
				peer.avatar = null;
				peer.avatarId = 0;
			}
			// A new or changed URI resets the retry count and starts a fetch unless one is already
			// running.
			if(avatarUri != null && (peer.avatarUri == null ||
				!avatarUri.equals(peer.avatarUri)))
			{
				peer.avatarRetries = 0;
				peer.avatarUri = avatarUri;
				peer.avatar = null;
				peer.avatarId = 0;
				this.selectAvatarPeer();
			}
			// Broadcasts only on a change of join state. Toast and sound are played only when a
			// remote peer joins.
			if(peer.joined != joined)
			{
				peer.joined = joined;
				MultiplayerManager.instance.broadcast(3, null, id);
				if(joined && peer != this.localPeer)
				{
					ToastManager.showCustomToast(0, null,
						R.string.social_multiplayer_peer_join, peer.displayName, 0, false);
					SoundManager.instance.playEffect(SoundResources.sound_online_joined, true, false, false);
				}
			}
			this.refreshUi();
		}
		return peer;
    }

    /**
     * Returns true if the local peer is hosting shared inventory content.
     */
    public final synchronized boolean isLocalHost()
    {
    	SlotGrid inventory = GameSession.instance.inventory;
        // With no inventory or no local id, the local peer counts as host.
        return inventory == null || this.localPeer.id == null ||
            AppUtils.stringsEqualNonNull(inventory.subtitle, this.localPeer.id);
    }

    /**
     * Returns true if given peer is hosting shared inventory content.
     */
    public final synchronized boolean isHost(String id)
    {
    	return AppUtils.stringsEqualNonNull(GameSession.instance.inventory.subtitle, id);
    }

    /**
     * Returns true if given peer is the local player.
     */
    public final synchronized boolean isLocalPlayer(String id)
    {
        return AppUtils.stringsEqualNonNull(this.localPeer.id, id);
    }

    /**
     * Returns true if given peer reference is the local player.
     */
    public final synchronized boolean isLocalPeer(PeerInfo peer)
    {
        return this.localPeer == peer;
    }

    /**
     * Returns true if slot requirement matches the local player.
     * @param requirement The requirement to check.
     */
    public final synchronized boolean matchesRequirement(Slot requirement)
    {
    	// A requirement with amount 0 or less matches anyone.
    	return requirement.amount <= 0 || AppUtils.stringsEqualNonNull(this.localPeer.id, requirement.name);
    }

    /**
     * Returns true if local player is eligible if given slot requirement is a name or blank.
     * @param requirement The requirement to check.
     */
    public final synchronized boolean isEligible(Slot requirement)
    {
    	PeerInfo peer;
    	// A blank requirement, or a name not matching any known peer, is eligible only when
    	// hosting. A name matching the local peer is always eligible. A name matching a remote
    	// peer that is not invited is eligible only when hosting.
    	return requirement.name == null ? this.isLocalHost() :
    		((peer = this.findPeer(requirement.name)) == null &&
    		this.isLocalHost()) || peer == this.localPeer ||
    		(peer != null && !peer.invited && this.isLocalHost());
    }

    /**
     * Returns true if given peer is the slot's seller or the group's host peer.
     * @param requirement The requirement to check.
     * @param id The peer to check for.
     */
    public final synchronized boolean matchesPeer(Slot requirement, String id)
    {
    	return AppUtils.stringsEqualNonNull(requirement.name, id) || this.isHost(id);
    }

    /**
	 * Forwards the given task and invitation masks to the social service.
	 * @param tasksMask Bitwise combination of task flags.
	 * @param invitersMask Bitwise combination of invitation flags.
	 */
	public final boolean checkFlags(int tasksMask, int invitersMask)
	{
		return this.service.checkFlags(tasksMask, invitersMask);
	}
	
	/**
     * Schedules a room leave operation.
     * @param flags Leave flags stored on the service while in a room.
     * @param delayMillis The number of milliseconds to delay this operation. If zero or less,
     * the operation executes immediately.
     */
    public final void scheduleLeave(int flags, int delayMillis)
    {
    	// Holding the service lock keeps the room and leave flags consistent with
    	// DelayedRoomCheck, which takes the same lock.
    	synchronized(this.service)
    	{
    		// Leave flags are stored only while in a room.
    		if(this.service.currentRoom != null)
    		{
            	this.service.leaveFlags = flags;
    		}
        	if(delayMillis > 0)
        	{
    			// Captures the room current now, so the delayed check leaves only if that room is
    			// still current.
    			this.handler.postDelayed(new DelayedRoomCheck(this.service.currentRoom),
        			delayMillis);
        	}
        	else
        	{
        		this.removePeer(this.localPeer.id);
        		this.service.leaveRoom();
        	}
    	}
    }

    /**
     * Returns true if currently in a room.
     */
    public final boolean isInRoom()
    {
    	synchronized(this.service)
		{
    		return this.service.currentRoom != null;
		}
    }

    /**
     * Returns true if current room ID is non-null and is not the "_room" ID.
     */
    public final boolean isInPrivateRoom()
    {
    	synchronized(this.service)
    	{
    		// The "_room" id does not count as private.
    		return this.service.currentRoom != null &&
    			!AppUtils.stringEquals(this.service.currentRoom, "_room");
    	}
    }
    
    /**
     * Returns the social service's bound state.
     */
    public final boolean isServiceBound()
    {
        return this.service.isServiceBound();
    }

    /**
	 * Checks the given task and invitation masks against the social service's state.
     * @param tasksMask Bitwise combination of task flags.
     * @param invitersMask Bitwise combination of invitation flags.
     */
    public final boolean hasPermission(int tasksMask, int invitersMask)
	{
    	return this.service.hasPermission(tasksMask, invitersMask);
    }

    /**
	 * Returns true if given intent is accepted by the multiplayer service.
	 * @param intent
	 */
	public final boolean isIntentAllowed(Intent intent)
	{
		return this.service.isIntentAllowed(intent);
	}

	/**
	 * Handles multiplayer intents.
	 * @param intent
	 */
	public final boolean handleIntent(Intent intent)
	{
		return this.service.handleIntent(intent);
	}
	
    /**
     * Returns the connection state.
     */
    public final int getConnectionState()
    {
    	synchronized(this.service)
    	{
			return this.service.connectionState;
    	}
	}
    
	/**
     * Refreshes views that depend on the user's total of coins.
     */
    public final void showMoneyView()
    {
		BaseActivity bindActivity;
    	// Only refreshes when the host has bit 8 set in pendingFlags.
    	if((bindActivity = GameApplication.instance.getCurrentGameHost()) != null &&
    		(bindActivity.pendingFlags & 8) != 0)
    	{
	    	bindActivity.refreshViewsById(ResourceIds.view_money);
    	}
    }
    
    /**
	 * Resumes the multiplayer service and session.
	 */
	public final void resumeSession()
	{
		if(GameApplication.instance.isOnlineAndActive())
		{
			ShopInventory inventory = ShopInventory.getInstance();
			// A signature is requested only when online and signedUntil is 0 or less.
			if(inventory.signedUntil <= 0)
			{
				inventory.requestSignature();
			}
		}
		this.session.refresh();
		this.refreshButtons();
		// Reviving detaches the service from the host before redrawing.
		this.refreshView(2, true);
		this.refreshView(32, true);
	}
    
    /**
     * Redraws peer-dependent views.
     */
    public final void refreshUi()
    {
    	// Uses UI flag 4 without reviving.
    	this.refreshView(4, false);
    }
    
    /**
     * Redraws dynamic activity views.
     */
    public final void refreshView(int uiFlag, boolean reviving)
    {
    	BaseActivity bindActivity;
    	if((bindActivity = GameApplication.instance.getCurrentGameHost()) != null &&
    		(bindActivity.pendingFlags & uiFlag) != 0)
    	{
    		if(reviving)
    		{
    			this.detachActivity(bindActivity);
    		}
    		bindActivity.refreshViews();
    		bindActivity.resumeFragments();
    	}
    }

	/**
	 * Returns the given activity, or the current host activity if the given one is null.
	 * @param hostActivity
	 */
	public final BaseActivity orCurrentActivity(BaseActivity hostActivity)
	{
		return hostActivity != null ? hostActivity : GameApplication.instance.getCurrentGameHost();
	}
    
    /**
     * Notifies SocialService that the current activity has changed state.
     * @param state The state of the activity.
     */
    public final void onActivityChanged(Activity saveActivity, int state)
    {
        // State 3 shows one unseen news item and refreshes the feed once it is old. The host is
        // reattached if its pendingFlags has bit 2.
        if(state == 3)
		{
            this.session.showNextMessage();
            this.session.refresh(false);
            SocialService.notifyActivity(saveActivity, null);
            if(saveActivity instanceof BaseActivity &&
            	(((BaseActivity)saveActivity).pendingFlags & 2) != 0)
            {
            	this.attachActivity((BaseActivity)saveActivity);
            }
		}
        // Runs for every state, not only 3.
        this.service.resetState();
    }

    /**
     * Notifies SocialService of the current game host.
     * @param hostActivity The current activity.
     */
    public final void attachActivity(BaseActivity hostActivity)
    {
        this.service.attachActivity(hostActivity);
        this.detachActivity(hostActivity);
    }
    
    /**
     * Passes the given game host to SocialService.
     * @param hostActivity The current activity.
     */
    protected final void detachActivity(BaseActivity hostActivity)
    {
        this.service.detachActivity(hostActivity);
    }
    
    /**
     * Forwards activity results with request code 1 to SocialService.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Any request code other than 1 returns false without reaching the service.
        return requestCode == 1 &&
        	this.service.onActivityResult(requestCode, resultCode, intent);
    }

    //
    //Image Loader Logic
    //

    /**
	 * Selects a new peer with a remote avatar to download.
	 */
	public final synchronized boolean selectAvatarPeer()
	{
		// Only one avatar is fetched at a time. The load callback clears avatarPeer, and that
		// frees the slot.
		if(this.avatarPeer != null)
		{
			return false;
		}
		// Index -1 stands for the local peer, so it is checked first and wins ties because of the
		// strict comparison. bestR starts at 99 so any peer with a URI beats it, and bestI of -2
		// means no candidate.
		int bestR = 99, bestI = -2;
		for(int index = -1, count = this.peers.size(); index < count; index++)
		{
			PeerInfo peer = index == -1 ? this.localPeer : (PeerInfo)this.peers.get(index);
			if(peer.avatarRetries < bestR && peer.avatarUri != null)
			{
				bestR = peer.avatarRetries;
				bestI = index;
			}
		}
		// A retry count of 2 means either loaded or failed twice, so no peer gets more than two
		// attempts. 99 means no peer has a URI.
		if(bestR > 1)
		{
			return false;
		}
		else
		{
			this.avatarPeer = bestI == -1 ? this.localPeer : (PeerInfo)this.peers.get(bestI);
			// avatarPeer is set before the request, so the callback can match the returned URI
			// against it.
			this.imageManager.a(this, this.avatarPeer.avatarUri);
			return true;
		}
	}

	/**
	 * Counts nested load callbacks. If a load completes inside selectAvatarPeer and calls back
	 * here, the chain stops picking the next avatar at depth 5, so recursion stays bounded.
	 */
	private volatile int reentryDepth = 0;

	/**
	 * Called when image finished loading.
	 */
	@Override
	public final synchronized void a(Uri uri, Drawable drawable, boolean loaded)
	{
		// A URI that no longer matches the peer's, for example one replaced since the request,
		// leaves the retry count untouched. The slot is still freed below.
		if(this.avatarPeer.avatarUri != null && AppUtils.uriEquals(uri, this.avatarPeer.avatarUri))
		{
			if(loaded)
			{
				Bitmap bitmap = null;
				if(drawable instanceof BitmapDrawable)
				{
					bitmap = ((BitmapDrawable)drawable).getBitmap();
				}
				if(bitmap != null)
				{
					// The longer side becomes avatarSize and the shorter side is scaled to match,
					// rounded to nearest. With avatarSize 100, a 300x200 image gives x = 100 and y
					// = (100*200 + 150)/300 = 67. A square image gives 100x100.
					int width = bitmap.getWidth(), height = bitmap.getHeight(),
						x = width > height ? this.avatarSize :
							(this.avatarSize * width + height/2) / height,
						y = height > width ? this.avatarSize :
							(this.avatarSize * height + width/2) / width;
					this.avatarPeer.avatar = Bitmap.createScaledBitmap(bitmap, x, y, true);
					// Avatar ids stay positive and nonzero because zero means "no avatar" in
					// findPeerById. On reaching Integer.MAX_VALUE the counter restarts at 512.
					this.avatarPeer.avatarId = ++this.avatarIdCounter;
					if(this.avatarIdCounter == Integer.MAX_VALUE)
					{
						this.avatarIdCounter = 512;
					}
				}
				else
				{
					this.avatarPeer.avatar = null;
				}
				// Success sets retries to 2 so the avatar is never fetched again. A drawable that
				// is not a BitmapDrawable counts as a failed attempt.
				this.avatarPeer.avatarRetries = this.avatarPeer.avatar != null ?
					2 : this.avatarPeer.avatarRetries + 1;
			}
			else
			{
				this.avatarPeer.avatarRetries++;
			}
		}
		// The UI is redrawn only when there is an avatar to show or the attempts are used up.
		if(this.avatarPeer.avatar != null || this.avatarPeer.avatarRetries == 2)
		{
			this.refreshUi();
		}
		this.reentryDepth++;
		this.avatarPeer = null;
		if(this.reentryDepth < 5)
		{
			this.selectAvatarPeer();
		}
		this.reentryDepth--;
	}
}
