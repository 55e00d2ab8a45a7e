/*
 * Converts a decoded QR result into one didFinish call on the listener, with status 0 on success
 * or -1 and the text error from notifyError.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.PrepareQRListener;
import jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib.MsResult;

import app.util.NetworkLog;

import helpers.QrContentConverter;

public class PrepareQrUseCase {

    private PrepareQRListener listener = null;

    public void notifyError(){

        listener.didFinish(-1, "error", 0, 0, 0, "");
    }

    public void handleQrResult(MsResult msResult) {
        int index = msResult.getIndex();
        int total = msResult.getTotal();
        // A total of 0 is treated as an unsplit code and reported as part 1 of 1. Otherwise the
        // zero-based index becomes one-based, so index 0 of 3 is reported as 1 of 3.
        if (total == 0) {
            index = 1; // 1番目
            total = 1; // 1分割
        } else {
            index += 1;
        }
        int parity = msResult.getParity();
        String content = QrContentConverter.convert(msResult.getContent());
        NetworkLog.info("QRデータ:" + content);
        listener.didFinish(0, "", index, total, parity, content);
    }

    public void setListener(PrepareQRListener listener) {
        this.listener = listener;
    }
}
