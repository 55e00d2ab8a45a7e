/*
 * Decodes barcodes from camera frames on a background thread with a native reader and delivers the
 * results on the Android main thread. decodeOffer works out a centred square crop for each frame
 * and puts the frame in a queue of at most 10, dropping the oldest when it is full. The observable
 * built in the constructor runs a loop on a single-thread executor that polls that queue, calls
 * native decode and emits each non-null MsResult. decodeSubscribe attaches consumers, and release
 * sets the shared state that ends the loop, closes the native side and shuts the executor down.
 * decodeOffer, decode and close all lock the same instance.
 */
package jp.co.rallaza.jpokusuri.LibLayer.QrReader.lib;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.widget.ImageView;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

public class MsDecoder {
    private static final String TAG = "MsDecoder";
    public static final boolean DEBUG_PREVIEW = false;

    static {
        // Runs when the class initialises, so every native method below is bound before any
        // instance exists; if the library cannot be loaded, class initialisation fails.
        System.loadLibrary("MsBarcodeReaderIF");
    }

    /**
     * The state starts as Init and only release() moves it to Release, which is the condition that
     * ends the polling loop.
     */
    private enum State {
        Init,
        Release,
    }

    /**
     * decodeOffer uses these bounds: the max pair clamps the size taken from the frame width and
     * the min pair clamps the size taken from the frame height; setPreviewSize replaces all four.
     */
    private int mMaxPreviewWidth = 1920;
    private int mMaxPreviewHeight = 1080;
    private int mMinPreviewWidth = 240;
    private int mMinPreviewHeight = 240;

    private ImageView mDecodeImage;

    /**
     * decodeOffer calls are the producers and the loop in makeDecodeObservable is the single
     * consumer.
     */
    private LinkedBlockingQueue<DecodeData> mDecodeQueue;
    private AtomicReference<State> mState;

    private final Observable<MsResult> mDecodedObservable;
    private final ExecutorService mExecutor;

    public MsDecoder() {
        this.mDecodeQueue = new LinkedBlockingQueue(10);
        this.mState = new AtomicReference(MsDecoder.State.Init);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.mExecutor = executor;
        Observable observable = this.makeDecodeObservable();
        // subscribeOn puts the polling loop on the single executor thread, so decode never runs on
        // the caller's thread; observeOn then moves every emission to the main thread.
        observable = observable.subscribeOn(Schedulers.from(executor));
        observable = observable.observeOn(AndroidSchedulers.mainThread());
        this.mDecodedObservable = observable;
    }

    private static byte[] convertYuvToJpeg(byte[] yuv, int width, int height) {
        YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 80, baos);

        return baos.toByteArray();
    }

    /**
     * Returns half of body clamped to the range from min to max, and min is checked first, so min
     * wins if it exceeds max; for example, body 2000 with min 240 and max 600 gives half 1000,
     * which is capped to 600.
     */
    private static int findRangeInFrame(int body, int min, int max) {
        int half = body / 2;
        if (half < min) return min;
        if (max < half) return max;
        return half;
    }

    private void showPreviewBitmap(Bitmap bmp) {
        if (this.mDecodeImage != null) {
            this.mDecodeImage.setImageBitmap(bmp);
        }
    }

    /**
     * The state is set first so the loop exits after its current pass and completes. close is
     * synchronized like decode, so it waits for a decode in progress. shutdown lets the running
     * loop finish rather than interrupting it.
     */
    public void release() {
        this.mState.set(State.Release);
        this.mDecodeImage = null;
        close();
        this.mExecutor.shutdown();
    }

    public void setPreviewSize(int maxWidth, int maxHeight, int minWidth, int minHeight) {
        this.mMaxPreviewWidth = maxWidth;
        this.mMaxPreviewHeight = maxHeight;
        this.mMinPreviewWidth = minWidth;
        this.mMinPreviewHeight = minHeight;
    }

    public void setDebugImageView(ImageView imageView) {
    }

    /**
     * Each subscription runs this loop. It spins on a non-blocking poll, decodes each frame within
     * its stored rectangle and emits only non-null results. It completes once release() has set
     * Release, and frames still queued at that point are not decoded.
     */
    private Observable<MsResult> makeDecodeObservable() {
        return Observable.create((emitter) -> {
            // Keeps polling queued frames until the decoder is released
            do {
                final MsDecoder.DecodeData data = mDecodeQueue.poll();
                if (data != null) {
                    MsResult result = MsDecoder.this.decode(data.array, data.width, data.height, data.rect.left, data.rect.top, data.rect.right, data.rect.bottom);
                    if (result != null) emitter.onNext(result);
                }
            } while (State.Release != mState.get());
            emitter.onComplete();
        });
    }

    public void preview(final byte[] array, final int width, final int height,
                        final int left, final int top, final int right, final int bottom) {
    }

    /**
     * This method shares its monitor with decode and close, so while a decode is running a new
     * offer waits for it to return.
     */
    public synchronized void decodeOffer(final byte[] array, final int width, final int height) {
        // When 10 frames are waiting, the oldest is removed first, so the offer below finds room
        // and the queue keeps the newest frames.
        if (mDecodeQueue.size() >= 10) {
            Log.w(TAG, "decode queue size over");
            mDecodeQueue.poll();
        }

        // With defaults and a 1280x720 frame: body = 1080 (half 640 is raised to 1080), head = 240
        // (half 360 is capped at 240), range = 240, range_offset = 320, top = 200, left = 480.
        final int body = findRangeInFrame(width, mMaxPreviewHeight, mMaxPreviewWidth);
        final int head = findRangeInFrame(height, mMinPreviewHeight, mMinPreviewWidth);
        final int range = Math.min(body, head);
        final int crop = 80;
        // range_offset is the side of the square, range plus the crop margin; top and left centre
        // that square in the frame.
        final int range_offset = range + crop;
        final int top = (height - range_offset) / 2;
        final int left = (width - range_offset) / 2;
        DecodeData data = new DecodeData(array, width, height, left, top, range_offset, range_offset);
        mDecodeQueue.offer(data);
    }

    public native void init();

    private synchronized native void close();

    public synchronized native MsResult decode(final byte[] array, final int width, final int height,
                                  final int left, final int top, final int right, final int bottom);

    /**
     * Each call subscribes to the observable, which starts its own polling loop on the executor;
     * onNext and onError are called on the main thread.
     */
    public void decodeSubscribe(final Consumer<? super MsResult> onNext, final Consumer<? super Throwable> onError) {
        mDecodedObservable.subscribe(onNext, onError);
    }

    private static final class DecodeData {
        public byte[] array;
        public int width;
        public int height;
        public Rect rect;

        public DecodeData(final byte[] array, final int width, final int height,
                          final int left, final int top, final int right, final int bottom) {
            this.array = array;
            this.width = width;
            this.height = height;
            this.rect = new Rect(left, top, right, bottom);
        }
    }
}
