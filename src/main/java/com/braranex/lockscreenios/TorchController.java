/*
 * Switches the device torch on and off. On API 23 and later it uses CameraManager torch mode; on
 * older versions it uses the legacy Camera flash mode together with a preview. On API 23+ the
 * constructor registers a callback that keeps torchOn in step with the first camera's torch state,
 * whichever app changes it. Older versions open the camera at once and hold it until releaseCamera
 * is called. isTorchOn returns the cached flag, while queryTorchOn re-reads the flash mode from
 * the camera on older versions.
 */
package com.braranex.lockscreenios;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

public class TorchController {
    private boolean torchOn = false;
    private Camera mCamera;
    private SharedPreferences preferences;
    private android.hardware.camera2.CameraManager cameraManager;
    private Context context;
    private Camera.Parameters parameters;

    private boolean released=false;
    private static final String TAG="b";
    public TorchController(Context context){
        this.context=context;
        preferences=context.getSharedPreferences("preference",Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(cameraManager==null) {
                cameraManager = (CameraManager)this.context.getSystemService(Context.CAMERA_SERVICE);

                // A null handler makes the callback run on the looper of the thread that builds
                // this object.
                cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            try {
                                // Only changes to the first listed camera update the flag, and
                                // that is the camera turnOn and turnOff drive.
                                if (cameraManager.getCameraIdList()[0].equals(cameraId))
                                    torchOn = enabled;
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        super.onTorchModeChanged(cameraId, enabled);
                    }
                },null);
            }
        }else{
            openCamera();
        }
    }
    public void turnOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager != null) {
                    String cameraId = cameraManager.getCameraIdList()[0];
                    cameraManager.setTorchMode(cameraId, true);
                    // Also set here, so isTorchOn is right even before the callback arrives.
                    torchOn = true;
                }
            } catch (CameraAccessException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            // After releaseCamera, or while no camera could be opened, the legacy path does
            // nothing until openCamera is called again.
            if(!released && mCamera != null) {
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                // The torch flash mode is applied together with starting the preview, and turnOff
                // stops the preview again.
                mCamera.startPreview();
                torchOn = true;
            }
        }
    }
    public void turnOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager != null) {
                    String cameraId = cameraManager.getCameraIdList()[0];
                    cameraManager.setTorchMode(cameraId, false);
                    torchOn = false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            if(!released && mCamera != null) {
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.stopPreview();
                torchOn = false;
            }
        }
    }

    public boolean queryTorchOn(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            if(released)
                return false;
            // Calls openCamera on each query, which assigns mCamera only when Camera.open
            // succeeds. A null camera or a null flash mode lands in the empty catch, and the
            // cached flag is then returned.
            openCamera();
            try {
                parameters = mCamera.getParameters();
                torchOn = parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
            } catch (Exception e) {
            }
        }
        return torchOn;
    }
    public boolean isTorchOn(){
        return torchOn;
    }
    public void openCamera(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            try {
                // Cleared before opening, so even a failed open lifts the released state. turnOn
                // and turnOff still do nothing while mCamera is null.
                released=false;
                // Camera.open takes the first back-facing camera and returns null if there is
                // none.
                mCamera = Camera.open();
            } catch (Exception e) {
                Log.e("Error", e + "");
            }
        }
    }
    /**
     * Releases the legacy camera for other apps and marks it released so turnOn and turnOff become
     * no-ops; on API 23+ it does nothing.
     */
    public void releaseCamera(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            released=true;
            if (mCamera != null) {
                mCamera.release();
                // Nulling lets openCamera start over and keeps the guarded paths away from the
                // released object.
                mCamera = null;
            }
        }
    }
}
