/*
 * Holds int constants named for sounds. Because they are compile-time constants they are inlined
 * into callers, and button_ok and button_cancel differ from the ResourceIds fields of the same
 * name, so callers must qualify them with this class name.
 */
package unnamed;

public final class SoundResources {
    public static final int button_cancel=2131099654;
    public static final int button_ok=2131099655;
    public static final int sound_button_disabled=2131099790;
    public static final int sound_button_normal=2131099791;
    public static final int sound_login=2131099796;
    public static final int sound_login_failed=2131099797;
    public static final int sound_logout=2131099798;
    public static final int sound_menu_change=2131099799;
    public static final int sound_online_joined=2131099800;
    public static final int sound_online_left=2131099801;
    public static final int sound_room=2131099802;
    public static final int sound_room_failed=2131099803;
    public static final int sound_shop=2131099804;
    public static final int toast=2131099812;
}
