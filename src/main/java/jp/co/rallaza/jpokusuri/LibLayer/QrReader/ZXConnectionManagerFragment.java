/*
 * Implements the surface and preview-frame callbacks with empty bodies. Registering this fragment
 * therefore opens no camera, starts no preview and decodes no frames.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import base.BaseFragment;

public class ZXConnectionManagerFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
