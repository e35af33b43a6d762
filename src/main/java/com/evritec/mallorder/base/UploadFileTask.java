/*
 * Uploads one file in the background behind a progress dialog, then shows a toast saying whether
 * the server's reply meant success.
 */
package com.evritec.mallorder.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

public class UploadFileTask extends AsyncTask <String , Void , String>
{
	/**文件流*/
	private File file;
	private String fileName;
	/**上下文*/
	private Activity context = null;
	public String requestURL = "";
	private ProgressDialog pdialog;
	/**构造函数*/
	public UploadFileTask(Activity ctx,File file,String requestURL,String filename)
	{
		context = ctx;
		this.file = file;
		this.requestURL = requestURL;
		this.fileName = filename;
		// The dialog opens here rather than in onPreExecute, so the task must be constructed on
		// the UI thread with a live Activity.
		pdialog = ProgressDialog.show(context, "正在加载...", "系统正在处理您的请求");
	}
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}
	 
	@Override
	protected void onPostExecute(String result) 
	{
		pdialog.dismiss();
		// Only the reply "1", in any letter case, counts as success; null or any other text shows
		// the failure toast.
		if("1".equalsIgnoreCase(result))
		{
			Toast.makeText(context, "上传成功!",Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context, "上传失败!",Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onPreExecute() 
	{
	}
	@Override
	protected String doInBackground(String... params) 
	{
		// Arguments passed to execute are ignored; the upload uses only the values fixed by the
		// constructor.
		return FileImageUpload.uploadFile(file,requestURL,fileName); 
	}
	@Override
	protected void onProgressUpdate(Void... values) 
	{
	}
}
