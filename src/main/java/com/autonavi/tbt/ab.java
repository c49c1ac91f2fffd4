/*
 * Passes a finished object back to aa.a(task, false), so its entry is dropped but not cancelled; a
 * does nothing.
 */
package com.autonavi.tbt;

class ab implements ac.a {

	final aa a;

	ab(aa manager) {
		this.a = manager;
	}

	@Override
	public void b(ac task) {
		this.a.a(task, false);
	}

	@Override
	public void a(ac task) {
	}

}
