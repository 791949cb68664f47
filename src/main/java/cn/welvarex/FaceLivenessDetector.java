/*
 * Runs a face liveness check frame by frame through a list of requested motions, using three model
 * objects for the face, head pose and eyes. The constructor loads the three models. `start` sets
 * the motion list, and each `processFrame` call tests the frame against the first motion that
 * remains. A face pass (`detectFrame`) checks that one complete face sits at a usable distance.
 * `dispatchMotion` then checks brightness, runs the head-pose model and hands off to a per-motion
 * check. Passing frames are stored through `recordFrame`. Once the list is empty, the kept results
 * go to the callback and the first image is posted to an upload endpoint.
 */
package cn.welvarex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.welvarex.liveness.bean.FrameData;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.bean.UploadResponse;
import cn.welvarex.liveness.callback.DetectionCallback;
import cn.welvarex.liveness.callback.UploadCallback;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.transformation.AffineJNI;
import cn.welvarex.liveness.utils.BitmapUtils;
import cn.welvarex.liveness.utils.LogUtils;
import cn.welvarex.liveness.utils.ScaleUtils;
import cn.welvarex.liveness.utils.http.ResponseParser;
import cn.welvarex.liveness.utils.http.UploadClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The motion list, the blink flags, the results list and the blur-score history all carry over
 * between `processFrame` calls. Each call also rebuilds `currentResult` and resets `faceArea`, so
 * an instance follows one session at a time.
 */
public class FaceLivenessDetector implements LivenessDetector {
    /**
     * The motions still to pass, in order; index 0 is the current one. `processFrame` removes from
     * this same list, so the caller's list shrinks as motions pass.
     */
    private ArrayList<LFLivenessMotion> motions;

    private org.tensorflow.liteliveness.c faceInterpreter;
    private org.tensorflow.liteliveness.c headPoseInterpreter;
    private org.tensorflow.liteliveness.c eyeInterpreter;

    private DetectionCallback callback;
    private Context context;
    /**
     * Direct buffers holding 3 floats per pixel (4 bytes each). `fillFaceInput`,
     * `fillHeadPoseInput` and `fillEyeInput` rewrite them before each model run.
     */
    private ByteBuffer faceInputBuffer;
    private ByteBuffer headPoseInputBuffer = null;
    private ByteBuffer eyeInputBuffer = null;

    private LFLivenessComplexity complexity;
    private LFLivenessOutputType outputType;
    /**
     * Frames stored by `keepBestFrame` or `collectSuccessFrame`; `uploadResults` reads them once
     * every motion has passed.
     */
    private ArrayList<LFLivenessImageResult> results = new ArrayList<>();
    /**
     * One blur score per recorded frame, across all motions; `isDeviceStill` reads only the last
     * four.
     */
    private ArrayList<Double> blurScores = new ArrayList<>();

    /**
     * -1 or any value at or below zero turns the timeout off in `isTimeout`.
     */
    private int timeoutSeconds = -1;
    /**
     * Reset by `start` and after each passed motion, so the timeout counts per motion, not per
     * session.
     */
    private long startTime = 0;
    private boolean enabled;
    /**
     * Normalized face box area from the latest face pass; reported with each error and with the
     * next motion, and zeroed at the start of each frame.
     */
    private float faceArea = 0;
    private float faceThreshold;

    /**
     * Sized for exactly the bitmaps scaled to 160x160 or 64x64 before the matching fill method
     * runs; a larger bitmap would not fit `getPixels`.
     */
    private int[] facePixels = new int[160 * 160];
    private int[] headPosePixels = new int[64 * 64];
    private int[] eyePixels = new int[64 * 64];

    /**
     * Output maps keyed by output index; the arrays placed in them by `b`, `c` and `d` are the
     * same arrays the checks read after each run.
     */
    private HashMap<Integer, Object> faceOutputs = new HashMap<>();
    private HashMap<Integer, Object> headPoseOutputs = new HashMap<>();
    private HashMap<Integer, Object> eyeOutputs = new HashMap<>();
    /**
     * Registered in `faceOutputs` by `b` and passed to `AffineJNI.precessDetections` after each
     * face model run.
     */
    private float[] locOutput = null, confOutput = null, landmarkOutput = null, anchorOutput = null;
    /**
     * Registered in `headPoseOutputs`; `dispatchMotion` runs the head-pose model before any motion
     * check, so the checks read the values for the current frame.
     */
    private float[][] headPose = null;
    /**
     * Registered in `eyeOutputs`; the same array is read after each eye run, so the blink check
     * copies the left-eye values before the right eye is run.
     */
    private float[][] eyeState = null;
    /**
     * Blink progress that lasts across frames; only `start` clears it, so a blink can be spread
     * over several frames.
     */
    private boolean leftBlinked = false, rightBlinked = false;

    /**
     * Created fresh in each `processFrame`; checks and `reportError` fill it, and `recordFrame`
     * may store it in `results`.
     */
    private LFLivenessImageResult currentResult;

    private static final String logTag = "d";

    /**
     * Static, so a positive config value set by any instance changes the bounds for every
     * instance; non-positive config values keep 70 and 140.
     */
    private static int minEyeSpacing = 70, maxEyeSpacing = 140;

    /**
     * Maps the asset's byte range read-only into memory. A mapping stays valid after its channel
     * is closed, so returning it from the try-with-resources block is fine. `openFd` fails with an
     * IOException on compressed assets; this method turns that, and any other IOException, into
     * null, and each model loader throws on null.
     */
    private MappedByteBuffer loadModelFile(Context context, String modelPath) {
        try (AssetFileDescriptor fileDescriptor = context.getAssets().openFd(modelPath);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
             FileChannel fileChannel = inputStream.getChannel()) {
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            byte[] arr = new byte[byteBuffer.remaining()];
            byteBuffer.get(arr, 0, arr.length);
            return byteBuffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the config, then loads the face, head-pose and eye models in that order; any load
     * failure throws IllegalArgumentException, so a constructed detector always has all three
     * models.
     */
    public FaceLivenessDetector(LivenessConfig config) {
        this.context = config.getContext();
        this.motions = config.getMotions();
        this.complexity = config.getComplexity();
        this.timeoutSeconds = config.getTimeout();
        this.outputType = config.getOutputType();
        this.enabled = config.isEnabled();
        this.faceThreshold = config.getFaceThreshold();
        if (config.getMinEyeSpacing() > 0) {
            minEyeSpacing = config.getMinEyeSpacing();
        }
        if (config.getMaxEyeSpacing() > 0) {
            maxEyeSpacing = config.getMaxEyeSpacing();
        }
        b();
        c();
        d();
    }

    /**
     * Writes each pixel's red, green and blue as floats in row order. This assumes a 160x160
     * bitmap, which is what `detectFrame` scales to before calling.
     */
    private void fillFaceInput(Bitmap bmp) {
        if (this.faceInputBuffer == null) {
            return;
        }

        // Resets the position so each frame overwrites the previous input instead of running past
        // the buffer's capacity.
        this.faceInputBuffer.rewind();

        bmp.getPixels(this.facePixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int pixel = 0;
        for (int i = 0; i < 160; ++i) {
            for (int j = 0; j < 160; ++j) {
                final int val = facePixels[pixel++];
                // Maps each 0..255 channel to -1..1: 255 gives (255-127.5)/127.5 = 1.0, 0 gives
                // -1.0, 128 gives about 0.004.
                this.faceInputBuffer.putFloat((((val >> 16) & 0xFF) - 127.5f) / 127.5f);
                this.faceInputBuffer.putFloat((((val >> 8) & 0xFF) - 127.5f) / 127.5f);
                this.faceInputBuffer.putFloat(((val & 0xFF) - 127.5f) / 127.5f);
            }
        }
    }

    // 调用人脸模型算法效果检测
    private boolean detectFrame(FrameData fd, Bitmap bitmap, LFLivenessMotion action) {
        // Runs the face pass on a 160x160 copy, then rejects the frame for no face, several faces
        // (on NO_POSE only), a bad box, the wrong eye spacing or a face cut off at the edge. It
        // returns false after `reportError` in each such case; otherwise the result comes from
        // `dispatchMotion`.
        if (faceInterpreter == null) {
            return reportError(action, LFLivenessDetectorError.SDK_INIT_ERROR);
        }
        // 人脸检测
        Bitmap bmp = BitmapUtils.scale(bitmap, 160, 160);
        fillFaceInput(bmp); // 向模型中填充数据
        faceInterpreter.a(new Object[]{this.faceInputBuffer}, faceOutputs); // 模型运行
        float[] faceLocations = AffineJNI.precessDetections(2, 540, 0.2f, this.locOutput, this.confOutput, this.landmarkOutput, this.anchorOutput); // 对模型结果进行处理
        // Only index 1 of the processed output is compared, and it must be strictly above 0.99 to
        // count as a face.
        boolean isFace = faceLocations[1] > 0.99f;
        if (!isFace) {
            return reportError(action, LFLivenessDetectorError.NO_FACE); // 未检测到人脸
        }
        // Output longer than 49 values counts as more than one face; during an action motion this
        // is only reported to the callback, and detection goes on with the first face.
        if (faceLocations.length / 49 > 1) {
            if (action == LFLivenessMotion.NO_POSE) {
                return reportError(action, LFLivenessDetectorError.MORE_THAN_ONE_FACE); // 当前画面出现两张人脸
            } else {
                this.callback.onMultipleFaces(1); // 当前动作出现多张人脸
            }
        }
        // A result that is null or does not have exactly four values is treated as no face;
        // otherwise index 0/1 are used as one corner and 2/3 as the other, in 0..1 units.
        float[] faceBoundingBoxes = AffineJNI.headPoseEstimationProcess(faceLocations, 1);
        if (faceBoundingBoxes == null || faceBoundingBoxes.length != 4) {
            return reportError(action, LFLivenessDetectorError.NO_FACE);
        } else {
            // Example: a box from (0.2, 0.3) to (0.7, 0.8) gives faceArea = 0.5 * 0.5 = 0.25.
            faceArea = (faceBoundingBoxes[2] - faceBoundingBoxes[0])
                    * (faceBoundingBoxes[3] - faceBoundingBoxes[1]);
            float leftX = (faceLocations[19] + faceLocations[21] + faceLocations[39]) / 3;
            float rightX = (faceLocations[23] + faceLocations[25] + faceLocations[41]) / 3;
            int widthDp = ScaleUtils.pxToDp(
                    context, context.getResources().getDisplayMetrics().widthPixels);
            // Horizontal spacing scaled by screen width in dp: 0.25 * 400 dp = 100, which lies
            // inside the default 70..140 band. Above the maximum means too close, below the
            // minimum means too far.
            float dd = (rightX - leftX) * widthDp;
            if (dd > maxEyeSpacing) {
                return reportError(action, LFLivenessDetectorError.LARGE_EYE_SPACING); // 距离屏幕太近
            } else if (dd < minEyeSpacing) {
                return reportError(action, LFLivenessDetectorError.SMALL_EYE_SPACING); // 距离屏幕太远
            }
            boolean isFaceComplete = isFaceComplete(faceLocations);
            if (!isFaceComplete) {
                return reportError(action, LFLivenessDetectorError.PART_OF_FACE); // 出框
            }
        }

        // Passes the full-size frame, not the 160x160 copy, so the face crop and eye crops keep
        // full resolution.
        return dispatchMotion(fd, bitmap, action, faceLocations, faceBoundingBoxes);
    }

    /**
     * Crops the face box out of the full frame and rejects it if mean brightness is below 40 or
     * above 250. It then runs the head-pose model on a 64x64 copy and picks the check for the
     * current motion; motions without a case return false with no error reported.
     */
    private boolean dispatchMotion(FrameData fd, Bitmap bitmap, LFLivenessMotion action, float[] landmark, float[] faceBoundingBoxes) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Scales the normalized box to pixels; for a 480-wide frame and x from 0.2 to 0.7, sw =
        // 336 - 96 = 240.
        float sw = w * faceBoundingBoxes[2] * 1f - w * faceBoundingBoxes[0] * 1f;
        float sh = h * faceBoundingBoxes[3] * 1f - h * faceBoundingBoxes[1] * 1f;
        // Clamps the crop origin into the bitmap and the size to at least 1 and at most what
        // remains, so `createBitmap` gets a valid rectangle even when the box spills past an edge.
        int cx = Math.max(0, Math.min(w - 1, (int) (w * faceBoundingBoxes[0] * 1f)));
        int cy = Math.max(0, Math.min(h - 1, (int) (h * faceBoundingBoxes[1] * 1f)));
        int cw = Math.max(1, Math.min(w - cx, (int) sw));
        int ch = Math.max(1, Math.min(h - cy, (int) sh));
        Bitmap bmp = Bitmap.createBitmap(bitmap, cx, cy, cw, ch);
        byte[] bytes = BitmapUtils.toPixelBytes(bmp);
        // The brightness is measured on the face crop only, so a bright background alone does not
        // fail the check.
        long brightValue = BitmapUtils.getBrightness(bytes, bmp.getWidth(), bmp.getHeight());
        if (brightValue < 40) {
            return reportError(action, LFLivenessDetectorError.BACKGROUND_TOO_DARK); // 环境太暗
        } else if (brightValue > 250) {

            return reportError(action, LFLivenessDetectorError.BACKGROUND_TOO_BRIGHT); //环境太亮
        }

        // The head pose is computed here for every motion, including OPEN_MOUTH, which does not
        // read it.
        Bitmap headPoseBmp = BitmapUtils.scale(bmp, 64, 64);
        fillHeadPoseInput(headPoseBmp);
        headPoseInterpreter.a(new Object[]{this.headPoseInputBuffer}, headPoseOutputs); // 模型运行
        switch (action) {
            case NO_POSE: {
                return checkNoPose(fd, landmark, bitmap, action);
            }
            case OPEN_MOUTH: {
                return checkOpenMouth(fd, action, landmark);
            }
            case SHAKE_HEAD: {
                return checkShakeHead(fd, action);
            }
            case NOD_HEAD: {
                return checkNodHead(fd, action);
            }
            case BLINK: {
                return checkBlink(fd, bitmap, landmark, action);
            }
            default:
                return false;
        }
    }


    /**
     * Needs the head pose within 15 of (8, -5) on both angles, inclusive. Example: a first angle
     * of 23 gives |23 - 8| = 15, which passes here but fails the strict test in `checkNoPose`. It
     * then crops each eye from the landmarks, runs the eye model on each, and sets the blink
     * flags; the motion passes only on a frame where both flags are set.
     */
    private boolean checkBlink(FrameData fd, Bitmap bitmap, float[] landmark, LFLivenessMotion action) {
        LFLivenessDetectorError errorMessage;
        boolean ok = !(Math.abs(headPose[0][0] - 8) > 15)
                && !(Math.abs(headPose[0][1] + 5) > 15);
        if (!ok) {
            errorMessage
                    = LFLivenessDetectorError.FACING_THE_SCREEN_ERROR; // 眨眼时，对着屏幕
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The eye box is the landmark span widened 1.2x and its height 1.6x, centred on
            // landmark 39/40. The crop is cast to int without clamping, so a box past the frame
            // edge makes `createBitmap` throw.
            double ew = (landmark[11] - landmark[7]) * w * 1.2;
            double eh = (landmark[40] - landmark[10]) * h * 1.6;
            double sx1 = landmark[39] * w * 1f - ew / 2;
            double sy1 = landmark[40] * h * 1f - eh / 2;

            Bitmap leftBmp = Bitmap.createBitmap(
                    bitmap, (int) sx1, (int) sy1, (int) ew, (int) eh);
            Bitmap eyeBitmap = BitmapUtils.scale(leftBmp, 64, 64);

            fillEyeInput(eyeBitmap);
            eyeInterpreter.a(new Object[]{this.eyeInputBuffer}, eyeOutputs); // 模型运行

            // Once a flag is set, a frame whose value at that same index again exceeds the blink
            // threshold is reported as BLINK_ERROR.
            if (leftBlinked && eyeState[0][0] > complexity.getBlinkValue()
                    || rightBlinked && eyeState[0][1] > complexity.getBlinkValue()) {
                errorMessage = LFLivenessDetectorError.BLINK_ERROR; // 已经眨过眼
            } else {
                // Copies the left-eye output before the right eye is run on the same output array,
                // so both eyes can be compared below.
                float[][] leftEyeState = new float[1][2];
                for (int j = 0; j < eyeState.length; j++) {
                    System.arraycopy(eyeState[j], 0, leftEyeState[j], 0, eyeState[j].length);
                }
                currentResult.setLeftEye("开：" + leftEyeState[0][0] + "|闭：" + leftEyeState[0][1]);
                ew = (landmark[17] - landmark[13]) * w * 1.2;
                eh = (landmark[42] - landmark[16]) * h * 1.6;
                sx1 = landmark[41] * w * 1f - ew / 2;
                sy1 = landmark[42] * h * 1f - eh / 2;

                // 获取右眼区域
                Bitmap rightBmp = Bitmap.createBitmap(bitmap, (int) sx1, (int) sy1, (int) ew, (int) eh);
                Bitmap rightEyeBitmap = BitmapUtils.scale(rightBmp, 64, 64);
                fillEyeInput(rightEyeBitmap);
                eyeInterpreter.a(new Object[]{this.eyeInputBuffer}, eyeOutputs); // 模型运行
                currentResult.setRightEye("开：" + eyeState[0][0] + "|闭：" + eyeState[0][1]);

                // Each flag needs both eyes over the threshold on the same frame: rightBlinked for
                // index 1, leftBlinked for index 0. A wink with one eye sets neither.
                if (eyeState[0][1] > complexity.getBlinkValue()) {
                    if (leftEyeState[0][1] > complexity.getBlinkValue()) {
                        rightBlinked = true; // 记录已眨眼
                    }
                }
                if (eyeState[0][0] > complexity.getBlinkValue()) {
                    if (leftEyeState[0][0] > complexity.getBlinkValue()) {
                        leftBlinked = true; // 记录已眨眼
                    }
                }
                // Frames before this one only set flags and are not recorded; just the frame that
                // completes both flags goes to `recordFrame`.
                if (leftBlinked && rightBlinked) {
                    currentResult.setActionSuccess(true);
                    recordFrame(fd, action);
                    return true; // 动作成功
                }
                errorMessage = LFLivenessDetectorError.BLINK_ERROR;
            }
        }
        return reportError(action, errorMessage);
    }

    /**
     * Passes or fails on the current frame alone, using the native nod test on the head-pose
     * values; the stored text records angle index 1 and the threshold.
     */
    private boolean checkNodHead(FrameData fd, LFLivenessMotion action) {
        boolean result = AffineJNI.newNodHeadDetection(headPose[0], complexity.getNodHeadValue());
        currentResult.setNodValue(headPose[0][1] + "阈值：" + complexity.getNodHeadValue());
        if (result) {
            currentResult.setActionSuccess(true);
            recordFrame(fd, action);
            return true;
        } else {
            return reportError(action, LFLivenessDetectorError.NOD_HEAD_ERROR);
        }
    }

    /**
     * Copies landmark values 7 to 48 (42 values) for the native mouth test, so the landmark array
     * must hold at least 49 values.
     */
    private boolean checkOpenMouth(FrameData fd, LFLivenessMotion action, float[] landmark) {
        float[] mouth = new float[42];
        System.arraycopy(landmark, 7, mouth, 0, mouth.length);
        boolean result = AffineJNI.newOpenMouthDetection(mouth, complexity.getMouthValue());
        currentResult.setMouthValue(result + "阈值：" + complexity.getMouthValue());
        if (result) {
            currentResult.setActionSuccess(true);
            recordFrame(fd, action);
            return true;
        } else {
            return reportError(action, LFLivenessDetectorError.OPEN_MOUTH_ERROR); // 张嘴
        }
    }

    /**
     * Like the nod check, but the stored text records angle index 0 and the shake threshold is
     * used.
     */
    private boolean checkShakeHead(FrameData fd, LFLivenessMotion action) {
        boolean result = AffineJNI.newShakeHeadDetection(headPose[0], complexity.getShakeHeadValue());
        currentResult.setShakeValue(headPose[0][0] + "阈值：" + complexity.getShakeHeadValue());
        if (result) {
            currentResult.setActionSuccess(true);
            recordFrame(fd, action);
            return true;
        } else {
            return reportError(action, LFLivenessDetectorError.SHAKE_HEAD_ERROR); // 摇头
        }
    }

    /**
     * The frontal pose check. The pose must be strictly within 15 of (8, -5), the mouth must not
     * be open past the mouth threshold, and both eyes must be over the blink threshold at index 0.
     * The device must also be still, per the blur history.
     */
    private boolean checkNoPose(FrameData fd, float[] landmark, Bitmap bitmap, LFLivenessMotion action) {
        LFLivenessDetectorError errorMessage;
        boolean ok = Math.abs(headPose[0][0] - 8) < 15
                && Math.abs(headPose[0][1] + 5) < 15;
        if (!ok) {
            errorMessage = LFLivenessDetectorError.FACING_THE_SCREEN_ERROR; // 对着屏幕
        } else {
            float[] mouth = new float[42];
            System.arraycopy(landmark, 7, mouth, 0, mouth.length);
            double mouthRate = AffineJNI.getOpenMouthDegrees(mouth);
            // A mouth degree above the same threshold used to pass OPEN_MOUTH is reported as not
            // facing the screen.
            if (mouthRate > complexity.getMouthValue()) {
                errorMessage = LFLivenessDetectorError.FACING_THE_SCREEN_ERROR;//对着屏幕
            } else {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                double ew = (landmark[11] - landmark[7]) * w * 1.2;
                double eh = (landmark[40] - landmark[10]) * h * 1.6;
                double sx1 = landmark[39] * w * 1f - ew / 2;
                double sy1 = landmark[40] * h * 1f - eh / 2;

                Bitmap leftBmp = Bitmap.createBitmap(bitmap, (int) sx1, (int) sy1, (int) ew, (int) eh);
                fillEyeInput(BitmapUtils.scale(leftBmp, 64, 64));
                eyeInterpreter.a(new Object[]{this.eyeInputBuffer}, eyeOutputs); // 模型运行

                if (eyeState[0][0] <= complexity.getBlinkValue()) {
                    errorMessage = LFLivenessDetectorError.BLINK_FACING_THE_SCREEN_ERROR; // 眨眼时，对着屏幕
                } else {
                    ew = (landmark[17] - landmark[13]) * w * 1.2;
                    eh = (landmark[42] - landmark[16]) * h * 1.6;
                    sx1 = landmark[41] * w * 1f - ew / 2;
                    sy1 = landmark[42] * h * 1f - eh / 2;

                    // 获取右眼区域
                    Bitmap rightBmp = Bitmap.createBitmap(bitmap, (int) sx1, (int) sy1, (int) ew, (int) eh);
                    Bitmap rightEyeBitmap = BitmapUtils.scale(rightBmp, 64, 64);
                    fillEyeInput(rightEyeBitmap);
                    eyeInterpreter.a(new Object[]{this.eyeInputBuffer}, eyeOutputs); // 模型运行
                    // The frame is recorded as soon as both eyes pass, even when stillness fails;
                    // each such frame adds a blur score, and `keepBestFrame` may keep its image.
                    if (eyeState[0][0] > complexity.getBlinkValue()) {
                        // Read before `recordFrame` adds this frame's score, so the test uses only
                        // earlier frames, and at least five earlier scores are needed before it
                        // can pass.
                        boolean deviceStill = isDeviceStill();
                        currentResult.setRightEye(String.valueOf(eyeState[0][0]));
                        recordFrame(fd, action);
                        if (deviceStill) {
                            return true;
                        }
                        errorMessage = LFLivenessDetectorError.SHAKE_MOBILE;
                    } else {
                        errorMessage = LFLivenessDetectorError.BLINK_FACING_THE_SCREEN_ERROR;
                    }
                }
            }
        }
        return reportError(action, errorMessage);
    }

    /**
     * Always returns false, so checks can `return reportError(...)`. It reads `callback` and
     * `currentResult` without null checks; `processFrame` sets both up before any check runs.
     */
    private boolean reportError(LFLivenessMotion motion, LFLivenessDetectorError errorMessage) {
        callback.onDetectError(motion, errorMessage, faceArea);
        currentResult.setErrorTip(errorMessage.getValue() + "-" + errorMessage.getErrorTip());
        return false;
    }

    /**
     * Requires six landmark values (indices 19, 20, 25, 26, 37 and 38) to lie within 0.02..0.95
     * inclusive; a value of 0.01 or 0.97 at any of them means the face leaves the frame.
     */
    private boolean isFaceComplete(float[] landmark) {
        boolean completeFace;
        float minScope = 0.020f, maxScope = 0.95f;
        if (landmark == null && landmark.length < 49) {
            completeFace = false;
        } else {
            //人脸区域的边界点
            int idx = 19;
            completeFace = !(landmark[idx] < minScope
                    || landmark[idx] > maxScope
                    || landmark[idx + 1] < minScope
                    || landmark[idx + 1] > maxScope
                    || landmark[idx + 6] < minScope
                    || landmark[idx + 6] > maxScope
                    || landmark[idx + 7] < minScope
                    || landmark[idx + 7] > maxScope
                    || landmark[idx + 18] < minScope
                    || landmark[idx + 18] > maxScope
                    || landmark[idx + 19] < minScope
                    || landmark[idx + 19] > maxScope);
        }
        return completeFace;
    }

    /**
     * Loads the face model and builds the four output arrays it fills, keyed 0 to 3, plus the
     * 160x160 input buffer. A missing or unreadable asset throws IllegalArgumentException from the
     * constructor.
     */
    private void b() {
        MappedByteBuffer modelBuffer = loadModelFile(context, "live_face.model");
        if (modelBuffer == null) {
            throw new IllegalArgumentException("人脸模型初始化失败");
        }
        this.faceInterpreter = new org.tensorflow.liteliveness.c(modelBuffer, 1);
        this.locOutput = new float[2160];
        this.confOutput = new float[22680];
        this.landmarkOutput = new float[1080];
        this.anchorOutput = new float[2160];
        this.faceOutputs.put(0, this.locOutput);
        this.faceOutputs.put(1, this.confOutput);
        this.faceOutputs.put(2, this.landmarkOutput);
        this.faceOutputs.put(3, this.anchorOutput);
        // 160 * 160 pixels * 3 channels * 4 bytes = 307200 bytes; native byte order matches how
        // `putFloat` values are read back.
        this.faceInputBuffer = ByteBuffer.allocateDirect(160 * 160 * 3 * 4);
        this.faceInputBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Same row-order layout as `fillFaceInput`, but for a 64x64 bitmap, with channels left as raw
     * 0..255 floats.
     */
    private void fillHeadPoseInput(Bitmap bitmap) {
        if (this.headPoseInputBuffer == null) {
            return;
        }

        this.headPoseInputBuffer.rewind();
        bitmap.getPixels(this.headPosePixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;
        for (int i = 0; i < 64; ++i) {
            for (int j = 0; j < 64; ++j) {
                int v = this.headPosePixels[pixel++];
                // Subtracting 0 and dividing by 1 leaves the value unchanged, so red 200 is
                // written as 200.0.
                this.headPoseInputBuffer.putFloat(((v >> 16 & 255) - 0.0F) / 1.0F);
                this.headPoseInputBuffer.putFloat(((v >> 8 & 255) - 0.0F) / 1.0F);
                this.headPoseInputBuffer.putFloat(((v & 255) - 0.0F) / 1.0F);
            }
        }
    }

    /**
     * Loads the head-pose model, registers a 1x3 output array under key 0 and allocates a 64 * 64
     * * 3 * 4 = 49152 byte input buffer.
     */
    private void c() {
        MappedByteBuffer poseBuffer = loadModelFile(context, "live_head_pose.model");
        if (poseBuffer == null) {
            throw new IllegalArgumentException("姿态模型初始化失败");
        }
        headPose = new float[1][3];
        headPoseOutputs.put(0, headPose);
        headPoseInterpreter = new org.tensorflow.liteliveness.c(poseBuffer, 2);
        headPoseInputBuffer = ByteBuffer.allocateDirect(64 * 64 * 3 * 4);
        headPoseInputBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * 填充眼睛数据到对应的缓冲区
     */
    private void fillEyeInput(Bitmap bitmap) {
        // Writes a 64x64 eye crop as raw 0..255 channel floats; the same buffer is reused for the
        // left and right eye in turn.
        if (this.eyeInputBuffer == null) {// 缓冲区为null，无法填充数据
            return;
        }
        this.eyeInputBuffer.rewind();
        bitmap.getPixels(this.eyePixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;
        for (int i = 0; i < 64; ++i) {
            for (int j = 0; j < 64; ++j) {
                int v = this.eyePixels[pixel++];
                this.eyeInputBuffer.putFloat(((v >> 16 & 255) - 0.0F) / 1.0F);
                this.eyeInputBuffer.putFloat(((v >> 8 & 255) - 0.0F) / 1.0F);
                this.eyeInputBuffer.putFloat(((v & 255) - 0.0F) / 1.0F);
            }
        }
    }

    /**
     * Loads the eye model and registers a 1x2 output under key 0; the checks compare
     * `eyeState[0][0]` and `eyeState[0][1]` to the blink threshold.
     */
    private void d() {
        MappedByteBuffer eyeBuffer = loadModelFile(context, "live_eye_pose.model");
        if (eyeBuffer == null) {
            throw new IllegalArgumentException("眨眼模型初始化失败");
        }
        eyeInterpreter = new org.tensorflow.liteliveness.c(eyeBuffer, 3);
        this.eyeState = new float[1][2];
        eyeOutputs.put(0, eyeState);
        eyeInputBuffer = ByteBuffer.allocateDirect(64 * 64 * 3 * 4);
        eyeInputBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Turns the raw frame into stored images and a blur score, then files `currentResult`: NO_POSE
     * keeps only its lowest-blur frame, and other motions add the frame if marked successful.
     */
    private void recordFrame(FrameData fd, LFLivenessMotion action) {
        // The frame data is rotated before conversion, and width and height are swapped when
        // building the bitmap to match.
        byte[] bytes = BitmapUtils.rotate(fd.getData(), fd.getWidth(), fd.getHeight());
        Bitmap bitmap = BitmapUtils.toBitmap(bytes, fd.getHeight(), fd.getWidth());
        double blurScore = computeBlur(bitmap);
        // Recorded for every frame passed here, whatever the motion, which is the history that
        // `isDeviceStill` reads.
        blurScores.add(blurScore);

        Matrix matrix = new Matrix();
        // A scale of (-1, 1) mirrors the image left to right.
        matrix.setScale(-1, 1);
        Bitmap flipBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The proto image is the 3:4 crop scaled to 480x640; the plain image is the full mirrored
        // frame.
        Bitmap outBitmap = cropToPortrait(flipBitmap);
        currentResult.setProtoImage(BitmapUtils.compress(outBitmap));
        currentResult.setImage(BitmapUtils.compress(flipBitmap));
        currentResult.setMotion(action);
        currentResult.setBlurScore(blurScore);
        switch (action) {
            case NO_POSE:
                keepBestFrame();
                break;
            case OPEN_MOUTH:
            case SHAKE_HEAD:
            case NOD_HEAD:
            case BLINK:
                collectSuccessFrame();
                break;
            default:
                break;
        }
    }

    // 裁剪图片 480*640
    private Bitmap cropToPortrait(Bitmap inputBitmap) {
        // Takes a centred band whose height is 4/3 of the width. Example: 480x720 gives height 640
        // and y = (720 - 640) / 2 = 40. When the input is too short, `createBitmap` throws; the
        // empty catch then returns the uncropped bitmap.
        Bitmap outBitmap = inputBitmap;
        try {
            if (inputBitmap != null) {
                int inputWidth = inputBitmap.getWidth();
                int inputHeight = inputBitmap.getHeight();
                int height = (int) (4.0 / 3 * inputWidth);
                int x = 0;
                int width = inputWidth;
                int y = (inputHeight - height) / 2;
                outBitmap = BitmapUtils.scale(Bitmap.createBitmap(inputBitmap, x, y, width, height), 480, 640);
            }
        } catch (Exception e) {

        }
        return outBitmap;
    }

    /**
     * Runs the native blur measure on the bitmap's pixel bytes; the score is stored per frame and
     * compared in `keepBestFrame` and `isDeviceStill`.
     */
    private double computeBlur(Bitmap bitmap) {
        byte[] d = BitmapUtils.toPixelBytes(bitmap);
        double blurScore = AffineJNI.blurDetection(d, bitmap.getWidth(), bitmap.getHeight());
        return blurScore;
    }

    /**
     * Hands the results to `onDetectFinished` first, then posts the first result's image. The
     * response maps to `onUploadFailed` for an error, an empty body, a parse failure or a status
     * other than "OK", and to `onUploadSuccess` only for "OK". Does nothing when no result was
     * kept.
     */
    private void uploadResults() {
        if (results.size() == 0) {
            return;
        }
        LFLivenessImageResult[] detectionResults;
        // SINGLE_IMAGE passes only the first kept result to the callbacks; any other output type
        // passes all of them in order.
        if (LFLivenessOutputType.SINGLE_IMAGE.equals(outputType)) {
            detectionResults = new LFLivenessImageResult[]{results.get(0)};
        } else {
            detectionResults = results.toArray(new LFLivenessImageResult[0]);
        }
        // The callback is checked here and in each upload handler because `release` may clear it
        // before the request returns.
        if (callback != null) {
            callback.onDetectFinished(detectionResults);
        }
        final LFLivenessImageResult[] resultsCopy = detectionResults;
        String url = UploadClient.getBaseUrl() + "/sdk/hackness/selfie_hack_detect";
        // The upload always sends the first result's full mirrored image, whatever the output
        // type.
        byte[] image = results.get(0).getImage();
        UploadClient.post(url, ApiKeys.API_KEY, ApiKeys.API_SECRET, image, new UploadCallback() {
            @Override
            public void onError(int httpStatusCode, String errorMessage) {
                LogUtils.log("request error：" + "httpStatusCode：" + httpStatusCode + "  " + errorMessage);
                if (callback != null) {
                    callback.onUploadFailed(resultsCopy, errorMessage);
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.log("request success：" + result);
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onUploadFailed(resultsCopy, "请求失败");
                    }
                } else {
                    UploadResponse resultBean = ResponseParser.parse(result); // 解析结果
                    if (resultBean == null) {
                        if (callback != null) {
                            callback.onUploadFailed(resultsCopy, "数据解析失败");
                        }
                    } else {
                        if (!"OK".equals(resultBean.getStatus())) {
                            if (callback != null) {
                                callback.onUploadFailed(resultsCopy, resultBean.getStatus());
                            }
                        } else {
                            if (callback != null) {
                                callback.onUploadSuccess(resultsCopy, resultBean);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds only frames marked successful; the action checks set that flag before calling
     * `recordFrame`.
     */
    private void collectSuccessFrame() {
        if (currentResult.isActionSuccess()) {
            results.add(currentResult);
        }
    }

    /**
     * Keeps one NO_POSE entry. With no earlier match the frame is appended; otherwise it replaces
     * the entry in place only if the entry's blur score is higher. Example: a stored 3.2 is
     * replaced by a new 2.8, but not by 4.0.
     */
    private void keepBestFrame() {
        int existsPosition = -1;
        // The loop does not stop at a match, so the last entry with the same motion is the one
        // compared.
        for (int i = 0; i < results.size(); i++) {
            LFLivenessImageResult m1 = results.get(i);
            if (m1.getMotion() == currentResult.getMotion()) { // 动作相同
                existsPosition = i;
            }
        }
        if (existsPosition == -1) { // 不存在,增加到集合中
            results.add(currentResult);
        } else { // 已存在，判断图像模糊度
            LFLivenessImageResult foundModel = results.get(existsPosition);
            if (foundModel.getBlurScore() > currentResult.getBlurScore()) { // 判断是否需要替换
                results.remove(foundModel);
                results.add(existsPosition, currentResult);
            }
        }
    }


    /**
     * Treats the device as still when the last four blur scores have a standard deviation under
     * 0.5, but only once more than four scores exist. Example: 10, 10.2, 9.9 and 10.1 average
     * 10.05 with a deviation of about 0.11, so the device counts as still.
     */
    private boolean isDeviceStill() {
        if (blurScores.size() > 4) {
            int i = blurScores.size();
            double a = blurScores.get(i - 1);
            double b = blurScores.get(i - 2);
            double c = blurScores.get(i - 3);
            double d = blurScores.get(i - 4);
            double avg = (a + b + c + d) / 4.0;
            double fc = Math.sqrt((Math.pow((avg - a), 2) + Math.pow((avg - b), 2) + Math.pow((avg - c), 2) + Math.pow((avg - d), 2)) / 4.0);
            if (fc < 0.5) {//稍微一点灵敏度
                return true;
            }
        }
        return false;
    }

    private boolean isTimeout() {
        if (timeoutSeconds > 0) {
            // Compares elapsed milliseconds to seconds times 1000; with 10 seconds, more than
            // 10000 ms since the last motion passed or since `start` counts as a timeout.
            return (System.currentTimeMillis() - startTime) > timeoutSeconds * 1000;
        }
        return false;
    }

    /**
     * Drops buffers and output arrays, clears results and the callback, and closes all three model
     * objects. Once the callback is null, later `processFrame` calls return at their first check.
     * Calling release twice throws, because the model objects are nulled after closing.
     */
    @Override
    public void release() {
        locOutput = null;
        confOutput = null;
        landmarkOutput = null;
        anchorOutput = null;
        headPose = null;
        faceInputBuffer = null;
        headPoseInputBuffer = null;
        facePixels = null;
        headPosePixels = null;

        results.clear();
        blurScores.clear();
        callback = null;

        faceInterpreter.close();
        faceInterpreter = null;
        eyeInterpreter.close();
        eyeInterpreter = null;
        headPoseInterpreter.close();
        headPoseInterpreter = null;
    }

    /**
     * Must be set before `start`, which calls the callback at once.
     */
    @Override
    public void setCallback(DetectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a bitmap from the normal frame when it has data, otherwise from the rotated NIR
     * frame, and tests it against the current motion. On success it drops that motion, restarts
     * the timer, and either uploads (all done) or announces the next motion. Frames with no data,
     * a missing callback or an expired timer end the call before detection.
     */
    @Override
    public void processFrame(FrameData normalFrameData, FrameData nirFrameData) {
        currentResult = new LFLivenessImageResult();
        Bitmap bitmap = null;
        faceArea = 0;
        if (callback == null) { // 回调为null
            return;
        }
        if (isTimeout()) { // 超时
            callback.onTimeout();
            return;
        }

        if (normalFrameData != null && normalFrameData.getData() != null) {
            byte[] data = normalFrameData.getData();
            bitmap = BitmapUtils.toBitmap(data, normalFrameData.getHeight(), normalFrameData.getWidth());
        } else if (nirFrameData != null && nirFrameData.getData() != null) {
            byte[] data = nirFrameData.getData();
            byte[] bitmapData = BitmapUtils.rotate(data, nirFrameData.getWidth(), nirFrameData.getHeight());
            bitmap = BitmapUtils.toBitmap(bitmapData, nirFrameData.getHeight(), nirFrameData.getWidth());
        } else {
            return;
        }
        // Throws if `motions` is empty; after the last motion passes, the list is empty, so
        // further frames need a new `start`.
        LFLivenessMotion lfLivenessAction = motions.get(0);
        boolean success = detectFrame(normalFrameData != null && normalFrameData.getData() != null
                ? normalFrameData : nirFrameData, bitmap, lfLivenessAction); // 动作算法检测

        if (success) {
            motions.remove(0);
            startTime = System.currentTimeMillis();
            if (motions.isEmpty()) { // 全部动作检测完成
                uploadResults();
            } else { // 未检测完成，回调通知界面
                LFLivenessMotion action = motions.get(0);
                callback.onNextMotion(action, faceArea);
            }
        }
    }

    /**
     * Resets per-session state and announces the first motion. The list must be non-empty and the
     * callback set, or this throws. The list is kept as passed, not copied.
     */
    @Override
    public void start(ArrayList<LFLivenessMotion> motions) {
        this.motions = motions;// 动作组合
        leftBlinked = false;
        rightBlinked = false;
        startTime = System.currentTimeMillis();
        results.clear();
        blurScores.clear();
        callback.onStartMotion(this.motions.get(0));
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
