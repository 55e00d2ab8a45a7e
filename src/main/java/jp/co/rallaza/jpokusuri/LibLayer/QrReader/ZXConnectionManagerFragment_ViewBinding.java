/*
 * The constructor looks up the required decoder SurfaceView and then always throws a
 * NullPointerException through throw null. unbind does nothing.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.rallaza.jpokusuri.R;

public class ZXConnectionManagerFragment_ViewBinding implements Unbinder {
  public ZXConnectionManagerFragment_ViewBinding(ZXConnectionManagerFragment target, View view) {
    SurfaceView decoderView = Utils.findRequiredViewAsType(view, R.id.decoder, "field 'decoderView'", SurfaceView.class);
    throw null;
  }

  @Override
  public void unbind() {
  }
}
