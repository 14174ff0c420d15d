package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: a() loaded, a(code) failed to load (0 internal error,
 * 1 invalid request, 2 network error, 3 no fill), b() left the app, c() closed, d() opened.
 */
public abstract class b {
	public abstract void a();

	public abstract void a(int code);

	public abstract void b();

	public abstract void c();

	public abstract void d();
}
