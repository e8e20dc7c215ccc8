/*
 * Callbacks reporting a loading job's start, end, success and failure.
 */
package com.sybevik.spapp;

public interface FileLoadingListener {
	void onSuccess();
	void onFailure(Throwable total);
	void onBegin();
	void onEnd();
}
