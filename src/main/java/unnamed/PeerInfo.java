package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Mutable record for one peer. MultiplayerManager2 holds one for the local player and one per
 * remote peer.
 */
public class PeerInfo {
	
	/** The peer's unique, persistent ID. */
	public String id;
	
	/** The peer's current room ID. */
    public String roomId;

    /** The peer's name. */
    public String displayName;

    /** Last known avatar URI. If null, there is no avatar to fetch. */
    public Uri avatarUri;

    /** Last known avatar, scaled to the avatar size. */
    public Bitmap avatar;

    /** Avatar fetch attempts made; 2 once the avatar has been loaded. */
    public int avatarRetries;

    /** A counter value identifying the peer's current avatar image. */
    public int avatarId;

    /** True if peer has joined. */
    public boolean joined;

    /** True if the peer has been invited. */
    public boolean invited;

	public PeerInfo() {
		super();
	}

	/**
	 * Resets peer state after disconnecting.
	 */
	public final void reset()
	{
		// Room, name and avatar fields are kept. Only identity and the invite and join state are
		// cleared.
		this.id = null;
		this.invited = false;
		this.joined = false;
	}
}
