/*
 * Sets up the application. The constructor stores decoded packed data. onCreate creates the
 * GameController, runs the base setup, then configures toasts, theme styles and elements, bitmap
 * decoders, a peer entry and the board catalog, and finally calls
 * GameController.instance.getRoomId once the catalog has loaded. GameController and BoardCatalog
 * are constructed without keeping the reference and are then used through their instance fields.
 * The remaining overrides fill base-class state: initSounds adds game sounds and music ids,
 * createGamesState adds one GameBoard per mode, and createProgressState adds the shop, progress
 * and score records.
 */
package eu.dalnovel;

import android.app.Activity;
import android.view.Gravity;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.ToastManager;
import unnamed.BitmapCache;
import unnamed.CoreSetup;
import unnamed.GameApplication;
import unnamed.StateStore;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;
import unnamed.ShopInventory;
import unnamed.ThemeResources;

public final class GameApp extends GameApplication {
	public GameApp() {
		// The Base64 text is decoded into packedData in the constructor, so the field is already
		// set when onCreate and the base setup run.
		this.packedData = AppUtils.fromBase64("ThIAAC1Zjl7_VvuULZJ9XrN3xBSBnZwmZAHbl8F_-wL-2yHnjnd5yT6Vi-TATEaYd2yOiAnOa9j32ykfs77bmRydcOqw3JtYUA9qtY746lRSQg2-iotiV3SzDio0rlQe3WI391SwRmyVIWMgBcWooCza93CB2YpIUvztkUJBqy1u-9H9AdzxmqQ3HZhlm3EgUupu6LVieSVA9XRcsjnSC0uLPdqqUPAwrfueRJTxWUBGaCMwRi7ZCzm9F33x2p2KDSLnIYR4ASTGrBtH79ugv-8BfrcFlTEfGd0dUh6Hm7kgpq2dFROBNPOWtmVTfafl0960tSqYB5pU45EMHlNXx56yradFaXq040KZHTqQ9UwN3K_BLF7bfGKfG884s7mh9nfHlASq0e40c0RaLsGBKSYBSiDFhUzt3yFaXTEn9t_wsb_cyfH0f4OG_ULEhkBmhgeSIJ6gqGVM2-4h9gKbrgWRaEhV_blmtESWytZNwMHmJLOdmDji1QVOLWzwz8UPDw0YhaT-he8D7WHynN0y2-j291d84NncNSrVCARMoFWs2Y6eKL7bsgkGNQG4ZAIZ62KNMtQKDAaX8mE9DHGFOLUt_08Cn7az-ZaixfzJDxOWr_zxax1qDAJJK25fYHnZbObzqehwG4rUVznX90XTy9mWxH2cJrSSrZImLG-V_FsA_541EgChFcoED2SqntQv8Nzrun-HMOIgNxdM7d8E7UxENUgCGjdm7v3GLEaCaEWVfQAXb3B-gIeCiHdcaxG2h_wmbqaP0iUIAQoLhHoyBGWX5ShwCOrPU2DLjvcAZ3vDW5iv9WF_TFOZIPqWTeBoVt9CSADmIYYdpO40ftetimw2QvKAjpr-znjRy6vHeaO3rsyQ7WSYZemTgGEOb7Pq3-hkejpEsr0MjPHfrrhzuFw2qWlNKL3Kljn0uUhlDxAXwWmjRo7ScUW-54v5Yyk-3BUI1_l52e8F7KrUZGcKKzXNhBmWlonQF9rGhg8IL_w_80nakjSM0m8_mQ8TMCdULOy1cblz3KBvNF8m_4GSk3vonUFBqZKDtac1BO4745MYQzCqE4frcLeidTT0QN3VVNwUq6St-fbs6NZaC8_IkvOn5T5GT69AJOqarILO7ztgVvfMahCslwD5g8Us2DoVBBTYQV917hJP25wQJ92n4DomixCwdEo0dDz_Kqzm8WHky2mn3GAuYsFOETI4Ibeg6fpLEJF75BvSutg0QfOowWsWplXQWagYWSzY7TJUBUKmi2pql9WOux1aEK_GQSoK4nLAIHB-uvoiU8dNIHSUekI6zhRKx0KrbYKpovdz-wILVm8da1l_OCu_3h_1_XmUnvfFuywVkc3VFwMt_1zeWD_lNuIOY68FqRtqXWFPNMJQmmK-0pSV4meLww8Uadg9w8PiB8PT7jtjEVDYuLC_qZJMmuYjRuUIf5Ka66mo1HD1ynXm8OjXUuAHM2HG6GyBrgCH2h589AGHGAJw8eQAVL029nASAsUuuCWS7HPUI_FUEjk-3Ek72bnKoav5YWTPcvRm0x4d-BCdN2SzBukgc8H-vxmvMJWl0Wje-6iaeGU9fmmLwtauGGClMlHuo7ucUkrI7yk6DVDvaLmKbE7C_DMyMzujOs3m5ceL3lIIDFnE7ZjBiJQn8jArgYXAU_cOWqvXjXswPkMAyK005OwPJK_W2GTucF8WtBIZE2VX6mSwRZz6DJ_RuQzZkpPSmmLDaF-Gy-ef5gUhj5hbw2M30p3fsU7oxel7Vn99KDzFQyM1p08TvCWMmBsJCspAWYN5Nl2zMGuaLbZafDnhMIDwQ96nEvwQrQ0dQJNzTnNgFKQyooLSjQ67dvtgWTfR9xD4LMW-RKiWrGbhx3x1k96uGpSWStrLM5G9kthEjWEpH1tBXbAGSZh7E6ULXEDTCvTgqNtmnim8WgwEv62hRol0a2XTzbSeIuOXs4Wu4mpKwyKnY8WiCtOeICGnb2fezE2eadZZczmtYEbwtU-349-fsrqvnmhuiYPg-mtIUfY0ZiFUXGkO0jmJ99Rg5I7ZY8AyBw3DEXSxiy-gz1yaDKehmb5b_Vs_87Avy6vuQStgHyZNxBSLmAuxM2cokX1WpA1d-gqr9pqkbzbj_LfrQkUO1PIftZPIEE0K4ZckaKt_2YGT2HUqihuF4fYoKZhXVgpgPXAhjlA2t8CWcqV1JSGqz-QDLdD0HsW1aEQ-dioVwhQcsSy99lYgne6_2zNeieQ3P3SeOA-qpZXxtc-0IhgTTYkJZHcBOegf4Muj_fTk_h9jhl78KThnB9hA5mkgSJQCX50hhbogw2-c-VOwnPj-5c97eGMGtFGXMZ4nePYClRwO3WMYTIwJ3xY-hFEl0xKCIq9iPn6F0XmrH73_KTuDWYTp2svqDlSoVpB7HlYizPDFBPSmF4t9XDh8UBwBGaIn2oKZmjXvyaYli6KJEO8jlDIk4v8DNrQJP_k_wyOSXlAppvfmwynp7HdBDhYALqEC8ajer_Dq-ewvtAsWkC-DTMaY6UJ9_b8LNvETCOTza_bJvRs5iEcDh4aJOR1TPYutL9Z4YI1wAwZYW7wbVyXcG4o7rBkS4FrZNHd0cBRbYkWKQAIXhdD40GxZV4CocOqzjVTuS8PW8vRHMMuqpbqLN8DgiGkDJH0Kr-Hnj-lBJRlq9VP_ulqUApbOeItyGk0nAiY8yTlF5yFlHzmvkuh_B2RUrRZ1b6n2tNf4SFZxeqMQ-oJgN8v71c7ENRNdSs4Y6qTf0QEzeUyqDsPb6TY5oUC-985gS_FyF62sruArLCYo5OdKSaKyq9fv1ihw2kKfsFtTl-YCYfnGx4c_VIHJUxlDOqwrWcypkG1cBaMHTgTQG1NjIT-hm2LfVr_Z5RAmGOrjWMrM_eV9ToAo00KgdjuXyCYRc6nEdDWRFQVtw3cGZP6SqxbQRl4dm3DyVDtp_dFUx4M758CMot8oFytR2r_76PKQOEFYh4VK4oSdn2ZDEGWUSAgxw-zVvRwI11hwI-Y8qOC4clFMLtY-KkaalP3F0iCgzzM0iaiagZAmFI7Zw4jBxmuEASf0PVJNzVmOOIo6HVbCtZmvK16b6hJNhnCoKHqQ3GrvsfNh5s8t6OMFyDzK7ClOHXjdsbdO8r6732cpA9_Pr7vIv9QL2oyfRLvWI8GbscjUHYBI-mVieT9qB0b0qIib8vtzSleFNafs7qS8hal3OFrtgTA-uxDk7o-WqbfcJ1WOb8Fv9E-EQYJsVp8bIbwiM-l2fDsDXFZtkv_lF-3qumYzLN7-UThKFeve2UEdE0dJOInqU8KcANLi2CHe1L2v3mY37hfYpOL1pyeXqb4JbZLzUae1Hh5XYC_eR3algB_d4bmspZzESyMsglVt37_vjZhev3xRopk5UGPkl-XXznV1uXPjRZFUo_rak8suzsmtGG-v_hk-7jeKEfXUApPYNZTQnFVZRIlP1uIb968rezaYVzb7jzqrQRgjveUK9qEgcO6LLrir84C4js400pmAbbh7E46YfrxB4fwwNkmfaQ85-6DrC3Lhm_SWBXX6iiu995ogrlQ2LLnh3IvXEcl8E2taE9Ek_pt5-bbl7Mp6cmjNHL3vrQvNDAgAm8irSdsdRAFApbrui6Ea2MAS9iENG9w2sJn9EDmodxHHr4zVz6TsZlCaASAKHRqxdgP6g0khQeT8Gxc0TAxYXch_PK5_ezNBgXK_ckvxJy317GFvP-Cc01z9AtX80WPD1yvw2DFBi7IioAkXOOFWjV2ufTqtkj6K_aVLtM7QzJtRaTCQTAzv3pusXM3qfRBG0IhjQst_7FtzwFD6e_1-4VZqmXEXve35PRbw_qW8o8gioWFmLw0cpIPqIy1ZcVtKpKNAjhH_mKdvwlr1UNwCLpkg0Ar9eJZJSu6tqRXlb_T2FRtaoHArqGBwcZhitdgKG9aOVpeebF85KDiry3v9GQv3b4MI3dbeOfHW-DVmo5t2XKFmY_1i9YrwWeij9H-j8JgByk2iytVsCr5OpLE-x1rqoaBaM93Uo_vGOPZxucSGpLUBrckkpMRK1glGrp_AL16L2EvSqw8agVmWBDPqiDs36OVQ72Rqu5b2kHe8e9_dcS8xfWAvoZnnEyHJ9VqacGxxcfTNbR8YKVpw5pFI7qPX24D4_-nbKBkkL7QZGL0wdPGKyuI3Z01qh4SAzTbeU31YUKdcHiZUQhPH-S3vv8czIqu3MOOuvTfxi8dwz6bj6RC1q4sUKI8tRTdedXqZdFOuF_yohTAcJy2RLN0GVhFIIQ_PtbYdspxaTZLUbnr3tfvfLXGhytZaxLn0UW7QgcmbwwkHMsc01M-GeA6NLqa62gYUJ-Zpf2M7RkUFXm0iQPhBzFanNQqutmWBDa-56OI6PE8UvY4dXsAaTvnLSaKn30jWXQ7fbHo6CpMZlJ8skX8VMaH45OQQ-6VTRO-tCCdLBjvfPp4RBsqel6C31RZ8mkJbPC4xDD3JDgD-5GJlQVIyf2uIAP7XKne5YpPml_S9turUkhG1K3D2iRZ-9PnRauewtqdwsjT9p2WwtqRzy_3KQC8pTXiljzTVbgCpNR8e1L1qhgp7Dhe7R4bHau-BYj4-ncYA7Ds3uU1RRpIokJ8QGsbpsm5T4mqUc8NQ7m_F61RNLg7eCo41BhxAkSyoV1h00JcTH5aIbFKqxq5ImWhdTeePb7eoOL2h8NpOJuli38nm2M6BD8i_Sym2lFNqoEW7DuWVYHsQUxk_Hj_KXf2QjAxiOl94Y8GQkEF14QDB2zoXMFxt7bK-E2YqEGm6p6qBknYN-1x6Q1PTZjnyPLGCDYh-JFyP5htiO6Qnb4tKNaPKgwDwJ18F6wgLtCPbfUGfSp_11aQ-iIDluaVnb615lWyPQsCEKSyQy6_RFsDYTMP-xlMTmJM9VLV70rZ1eYicmeNNnTBrSRaGK5mcdtrXDRYjXnQLInAm7jSqpz1B2nga67LKG0AQzKr6egs8t7r4kEtOo6FMr2Jr77ySYLN5oP73HR1gvqqXP2t2_r-jLLOecN7zCWe0-UABJGwL6GS5NgDIC2jeSmrPuxfvS-69EHyTt4PLdH1Vx3QNGefmSkKH_hjw0FW4zInywOogv3bztlyB9ECEz_JiPykavFwGOTZVFwMI5FuNA8Sy1P17YRegBe2yHGEWgBe4jhP2hANEY1qyTcTx7tAmN5yhPf7DJmxIabjtM1isr5QprOCXIqSbn7Bbl-6CfflnIstjfeKiousnjS-znTBmxvAtRstTOHEQu9JJHbS8NjLk-YQj_RzPDKL3dqSCAbenhd-SWCRQU9ZP6fhuxAQobVjxLfG-wzh2ZMTe0pCTSd7wkVxqjWLz8U_jNPA4kUzrGyAJNB7YKL8nkOZVP8K_j2R8q9Vb38IxyHvsJV5iVMR_HMqnbGSD7_0eUEjMNEVcDRH3q6A0bJ0NCWDz8ryq-A_wmruolRMCFMsQktyoTsqQNgPfRr66Os232kX7n4kBouhw3_HwTlxiPPNyJ2DGqa5mX8tfnDZxdVq5eZt0CmKE-PneGVCsruiUcJuYXGGmGobz6a1FGpuzkr1-Fooytn2FNSzgJH_Aq1Dv_KzPtXQpaN3dy2jByzMW9CJqwx0WXEdeo4WOvrA9heOxNVBQSAUVAPTtPE2ydhY3tUFdRuNHu9I4fyIy9EEYgcFAkQmSHwfE9wm9pvl7W3UgVYDDhtoHhhSTOpB9TXbNplXZ77cyfMIDtFFyESTtM6IHtGSULDiM92wYq511EXgNnFJarQLk48ml2zy77NK8_xatM7xc615XH-hHU4N9GeB-UgbmovNsECJKoVt-HNZcmMprXtu4afeYiqc2hzcImFrt4zfPuOl67CdoCi2KfnuFLvGWsEB0dpdOmi2gmxCfWNo9ZV1dG_WBq1xcxb-6NBai0I08-P-XqJzYLQODfvLQI0bSyVMptTAplbg1d-j1pMNiiG2qvRTGaO_CyY4A8ImFDRBzdi7NX1FifTap69B7RfTOy_ZnX2FoG-V4jsAfse54Po3DeUbEamNZfBStrSoWRPPA_rhjsBB4kpMH4zWCVGmBtWNOx1QBE3XBkJHWMHMqgAFEWHTtjZikRBVaHxxuovUzkf2QLzdPszw4CnEVWjmdfFBaPnfBrPrYh7l7bzNpHomRpFE2Tb0cQA37areNaKv2lh9cyTIr_ZLphRlStSPZt01jXy7-s38DT5HXK5P0dnzkjSodBbi15nfCyfAuIQH5HTk8wSe9tNQ1AuM9A9VJCIr_GYV6PabE");
	}

	@Override
	public final void onCreate() {
		// The start time is taken before anything else, so the init-time figure at the end covers
		// the whole of onCreate, including super.onCreate.
		long now = AppUtils.now();

		// Constructed ahead of super.onCreate. Its getRoomId() runs only at the end, after the board
		// catalog has loaded.
		new GameController();		
		super.onCreate();

		// This is read after super.onCreate, once ThemeResources.instance is in use. Tracking
		// turns on only for screen size classes above 1: a class of 2 enables it, while 0 or 1
		// leaves it off.
		trackingEnabled = ThemeResources.instance.screenSizeClass > 1;

		// Both toast placements use bottom-centre gravity and differ only in their numeric
		// arguments.
		ToastManager.init(0, 0.1f, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0.01f, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		CoreSetup.init();
		// The palettes and view specs from UiLayoutSpecs are registered after CoreSetup.init.
		// clearElements runs only after both registrations.
		ThemeResources.instance.registerStyles(UiLayoutSpecs.colorPalettes);
		ThemeResources.instance.registerElements(UiLayoutSpecs.viewSpecs);
		ThemeResources.instance.clearElements();

		// One RawResourceSource instance serves both the async and the sync decoder slots for its
		// key. A ResourceLoader does the same for a second key. A bitmap under either key
		// therefore decodes through the same source whichever path requests it.
		RawResourceSource rawSource = new RawResourceSource();
		BitmapCache.instance.registerAsyncDecoder(504403158265495552L, rawSource);
		BitmapCache.instance.registerSyncDecoder(504403158265495552L, rawSource);
		
		ResourceLoader resSource = new ResourceLoader();
		BitmapCache.instance.registerAsyncDecoder(576460752303423488L, resSource);
		BitmapCache.instance.registerSyncDecoder(576460752303423488L, resSource);

		// Adds a single peer named by string table entry 19, with the shop no-ads title string and
		// the shop no-ads raw resource.
		MultiplayerManager2.instance.getPeerRegistry().addPeer((String)GameApplication.instance.stringTable.get(19), R.string.shop_no_ads_title, R.raw.shop_no_ads);

		// The catalog must be loaded before GameController.instance.getRoomId() below.
		new BoardCatalog();
		BoardCatalog.instance.load();

		GameController.instance.getRoomId();

		MultiplayerManager.instance.setDeadline(2055, 1, 1);
		if (this.debugBuild)
			new StringBuilder().append("Init time: ").append(AppUtils.now()-now).append(" ms");
	}
	
	@Override
	public final void onFirstLaunch(Activity activity) {
		// The base first-launch handling completes before the controller's getState is called.
		super.onFirstLaunch(activity);
		GameController.instance.getState();
	}
	
	@Override
	protected final void initSounds() {
		// Game sounds are added after the base sounds. Ids -4 to -7, for jump, clone, capture and
		// invalid, go through loadSound. The win, lose and draw music ids -8, -9 and -10 go
		// through mapResourceId instead.
		super.initSounds();

		SoundManager sound = SoundManager.instance;
		
		sound.loadSound(-4, R.raw.sound_jump);
		sound.loadSound(-5, R.raw.sound_clone);
		sound.loadSound(-6, R.raw.sound_capture);
		sound.mapResourceId(-8, R.raw.music_win);
		sound.mapResourceId(-10, R.raw.music_draw);
		sound.mapResourceId(-9, R.raw.music_lose);
		sound.loadSound(-7, R.raw.sound_invalid);
	}
	
	@Override
	public final StateStore createGamesState() {
		// Six boards are added after whatever the base state holds, one for each mode constant, in
		// the order listed. MODE_AI, MODE_LOCAL_C and MODE_LOCAL_B are the modes for which
		// GameActivity plays the AI music.
		StateStore state = super.createGamesState();

		state.addItem(new GameBoard(GameBoard.MODE_AI));
		state.addItem(new GameBoard(GameBoard.MODE_LOCAL_C));
		state.addItem(new GameBoard(GameBoard.MODE_LOCAL_B));
		state.addItem(new GameBoard(GameBoard.MODE_LOCAL_A));
		state.addItem(new GameBoard(GameBoard.MODE_MPB));
		state.addItem(new GameBoard(GameBoard.MODE_MPA));

		return state;
	}
	
	@Override
	public final StateStore createProgressState() {
		// Adds, after the base items, the shop inventory, two ProgressStore records built with 200
		// and 201, and the score record, in that order.
		StateStore state = super.createProgressState();

		state.addItem(new ShopInventory());
		state.addItem(new ProgressStore(200));
		state.addItem(new ProgressStore(201));	
		state.addItem(new GameScoreRecord());	

		return state;
	}
}
