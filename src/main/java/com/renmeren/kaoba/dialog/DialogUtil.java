/*
 * Static helpers that build the app's progress dialogs, toasts, confirm dialogs, action dialogs
 * and media-source dialogs. Every toast is inflated from one error layout with one of two icons
 * visible, and each toast helper does nothing when the context is null. Error text comes from an
 * IMTransaction or a Failure, with fallbacks. Each call makes a new object: toasts show
 * themselves, while dialogs are returned for the caller to show.
 */
package com.renmeren.kaoba.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.message.chat.ActionDialog;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.ZHException;
import com.dratera.lib.util.DensityUtil;
import com.dratera.lib.util.StringUtil;

import java.io.File;
import java.util.List;

public class DialogUtil {

	public DialogUtil() {
		
	}
	
	/**
	 * Uses the app's wait-wheel drawable as the spinner, and the other progress builders start
	 * from this one.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.base_dratera_wait_wheel));
		return progressDialog;
	}
	
	public static ProgressDialog createProgressDialogWithMessage(Context context) {
		ProgressDialog progressDialog = DialogUtil.createProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.base_dratera_wait_message));
		return progressDialog;
	}

	/**
	 * Back can cancel this dialog, but a touch outside it does not dismiss it.
	 */
	public static ProgressDialog createCancelableProgressDialog(Context context) {
		ProgressDialog progressDialog = createProgressDialog(context);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
	
	/**
	 * Same as showToastAt with a zero offset, so the toast sits at the exact center.
	 */
	public static void showToast(Context context, CharSequence message){
		showToastAt(context, message, 0);
	}
	
	/**
	 * The text is the ZHException's desc when the failure wraps one, otherwise the generic
	 * failed-operation string. A null failure or a null desc falls back to the hard-coded text
	 * below.
	 */
	public static void showFailureToast(Context context, Failure failure){
		if( context!= null){
			String message = null;
			if(failure != null){
				if (failure.getThrowable() instanceof ZHException){
					message = ((ZHException)failure.getThrowable()).desc;
				}else {
					message = context.getString(R.string.zh_failed_operation);
				}
			}
			if (message == null){
				message = "操作失败";
			}
			showToastAt(context, message, 0);
		}
	}
	
	/**
	 * offset is the vertical pixel shift from the center. This variant shows iconImage and hides
	 * iconImage2, the reverse of showAltToast. The text width is fixed at DensityUtil.dip2px(200).
	 */
	public static void showToastAt(Context context, CharSequence message, int offset) {
		if (context != null) {
			Toast toast = new Toast(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent because the toast owns the view through setView.
			View layout = inflater.inflate(R.layout.zh_exception_error_layout, null);
			ImageView iconImage = (ImageView) layout.findViewById(R.id.iconImage);
			ImageView iconImage2 = (ImageView) layout.findViewById(R.id.iconImage2);
			TextView textView = (TextView) layout.findViewById(R.id.titleTv);
			iconImage2.setVisibility(View.GONE);
			iconImage.setVisibility(View.VISIBLE);
			textView.setText(message);
			textView.setWidth(DensityUtil.dip2px(200));
			toast.setGravity(Gravity.CENTER, 0, offset);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Takes the first non-empty of the transaction message, defaultMsg and the default resource
	 * string. Example: with trans null, defaultMsg "" and a context, it returns the resource
	 * string. If all are empty and the context is null, the result stays null or empty.
	 */
	public static String getErrorMessage(IMTransaction trans, String defaultMsg, Context context) {
		String msg = trans != null ? trans.getErrorMessage() : null;
		if (StringUtil.isNullOrEmpty(msg)) {
			if (!StringUtil.isNullOrEmpty(defaultMsg)) {
				msg = defaultMsg;
			} else if (context != null) {
				msg = context.getString(R.string.zh_transaction_default_err_msg);
			}
		}

		return msg;
	}

	/**
	 * Shares getErrorMessage's fallbacks and uses the first icon variant.
	 */
	public static void showTransactionToast(IMTransaction trans, String defaultMsg, Context ctx) {
		showToast(ctx, getErrorMessage(trans, defaultMsg, ctx));
	}

	/**
	 * Same message rules, shown with the second icon variant.
	 */
	public static void showTransactionAltToast(IMTransaction trans, String defaultMsg, Context ctx) {
		showAltToast(ctx, getErrorMessage(trans, defaultMsg, ctx));
	}
	
	/**
	 * Always centered with no offset; only the visible icon differs from showToastAt.
	 */
	public static void showAltToast(Context context, CharSequence message){
		if (context != null) {
			Toast toast = new Toast(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.zh_exception_error_layout, null);
			ImageView iconImage = (ImageView) layout.findViewById(R.id.iconImage);
			ImageView iconImage2 = (ImageView) layout.findViewById(R.id.iconImage2);
			TextView textView = (TextView) layout.findViewById(R.id.titleTv);
			iconImage.setVisibility(View.GONE);
			iconImage2.setVisibility(View.VISIBLE);
			textView.setText(message);
			textView.setWidth(DensityUtil.dip2px(200));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}
	
    /**
     * Both buttons share one listener, which tells them apart by its which argument, either
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static Dialog createConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener)    {
        return  new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", listener)
                .create();
    }
	
    /**
     * paddingBottom is handed to ActionDialog unchanged. The bottom gravity is written into the
     * window's attributes object in place.
     */
    public static Dialog createActionDialogAt(Context context, String title, String message, String negBtnText, List<String> items, DialogInterface.OnClickListener listener, int paddingBottom) {
    	ActionDialog dialog = new ActionDialog(context, R.style.dialog_activity, 
    			title, message, negBtnText, items, listener, paddingBottom);
    	Window window = dialog.getWindow();
    	android.view.WindowManager.LayoutParams wl = window.getAttributes();
    	wl.gravity = Gravity.BOTTOM;
    	
    	return dialog;
    }
    
    public static Dialog createActionDialog(Context context, String title, String message, String negBtnText, List<String> items, DialogInterface.OnClickListener listener) {
    	// Passes -9999 as paddingBottom, and ActionDialog decides what that value does.
    	return createActionDialogAt(context, title, message, negBtnText, items, listener, -9999);
    }
    
	/**
	 * which indexes items. 0 starts IMAGE_CAPTURE with cameraReq, 1 opens the gallery picker with
	 * pickReq, and 2 reaches default and only closes. Results come back to
	 * launcher.onActivityResult under these request codes.
	 */
	public static AlertDialog createPhotoSourceDialog(final Activity launcher, final int pickReq,
			final int cameraReq, final String tmpFilePath) {
		String[] items = { "拍照", "相册", "取消" };
		return new AlertDialog.Builder(launcher).setTitle("请选择取图片途径").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				switch (which) {
				case 0:
					Uri uri = Uri.fromFile(new File(tmpFilePath));
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					launcher.startActivityForResult(intent, cameraReq);
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					launcher.startActivityForResult(i, pickReq);
					break;
				default:
					break;
				}
			}

		}).create();
	}
	
    /**
     * Same arguments, same order, same dialog as createPhotoSourceDialog.
     */
    public static AlertDialog createPhotoPickerDialog(final Activity launcher, 
    		final int pickReq, final int cameraReq, final String tmpFilePath) {
    	return createPhotoSourceDialog(launcher, pickReq, cameraReq, tmpFilePath);
    }

	/**
	 * Same three-entry list under a video title, and choosing an entry runs no action beyond the
	 * list closing.
	 */
	public static AlertDialog createVideoSourceDialog(final Activity launcher, 
			final int pickReq, final int cameraReq, 
			final String tmpFilePath, final int maxSize) {
		String[] items = { "拍摄", "相册", "取消" };
		return new AlertDialog.Builder(launcher).setTitle("请选择取视频途径").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}

		}).create();
	}
	
	/**
	 * Takes the size before the path, the reverse of createVideoSourceDialog, and otherwise
	 * behaves the same.
	 */
	public static AlertDialog createVideoSourceDialogAlt(final Activity launcher, 
			final int pickReq, final int cameraReq, 
			final int vmaxSize, final String tmpFilePath) {
		String[] items = { "拍摄", "相册", "取消" };
		return new AlertDialog.Builder(launcher).setTitle("请选择取视频途径").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}

		}).create();
	}
}
