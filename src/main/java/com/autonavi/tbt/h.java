/*
 * Checked exception for task management errors; it carries only a message.
 */
package com.autonavi.tbt;

/**
 * 任务管理异常
 */
public class h extends Exception {

	private static final long serialVersionUID = 1L;

	public h(String message) {
		super(message);
	}
}
