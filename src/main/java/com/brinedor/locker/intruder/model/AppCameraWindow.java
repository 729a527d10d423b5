/*
 * Camera window on top of BaseCameraWindow that keeps its context, capture flags and a main-thread
 * handler; intruderModel is static, so every window shares one record.
 */
package com.brinedor.locker.intruder.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

@SuppressLint("InflateParams")
public class AppCameraWindow extends BaseCameraWindow {

	private Context context;

	private Handler handler;

	public static IntruderModel intruderModel=new IntruderModel();
	private boolean isCapturing = false;
	private long lastCaptureTime = 0;
	private Camera.Parameters cameraParameters = null;

	public AppCameraWindow(Context context) {
		super(context);
		this.context = context;
		handler = new Handler(context.getMainLooper());
	}

}
