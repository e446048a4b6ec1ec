/*
 * Installs a hosts file on a rooted device. A background thread sets up the cloud backend, fetches
 * the Hosts record with the highest code and shows it beside the locally stored installed version.
 * An install runs as a chain on worker threads: checkRoot, then downloadServerHosts, then
 * mergeHosts, then installHosts. Each step calls the next one directly and posts its StateView
 * through runOnUiThread: 0 before a run, 1 while running, 2 on success and 3 on failure. mergeList
 * holds picked local files that are appended to the download, and backupRequested carries the
 * backup choice into the chain. Restoring defaults skips download and merge and passes a null
 * Hosts, which installHosts uses to clear the stored version.
 */
package com.velrinor.gohosts;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.velrinor.ghosts.R;
import com.velrinor.gohosts.util.AdManager;
import com.velrinor.gohosts.util.DeviceInfo;
import com.velrinor.gohosts.util.AssetUtils;
import com.velrinor.gohosts.util.FilePicker;
import com.velrinor.gohosts.util.IoUtils;
import com.velrinor.gohosts.util.ShellUtils;
import com.velrinor.gohosts.util.StatsUtils;
import com.velrinor.gohosts.model.AlertUpdate;
import com.velrinor.gohosts.model.Hosts;
import com.velrinor.gohosts.prefs.PrefStore;
import com.velrinor.gohosts.view.StateView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set on the worker thread from the chosen dialog button just before downloadServerHosts
	 * starts, and read when mergeHosts calls installHosts. Restoring defaults ignores it and
	 * passes true instead.
	 */
	private boolean backupRequested;
	private PrefStore prefs;												//设置项
	/**
	 * Same object as this; anonymous inner classes use it as their Context, because inside them
	 * this names the anonymous class.
	 */
	private MainActivity activity;
	
	private AppCompatButton goButton;
	private TextView localVersionView,serverVersionView;
	private TextView defaultButton,mergeText;
	private View alertButton,addHostsButton;
	
	private TextView initText,downloadText,installText;												//初始化文字控件(修改文字状态)
	private StateView initState,downloadState,mergeState,installState;								//初始化状态图标(修改图标状态)
	/**
	 * Absolute paths of picked files, in pick order and with duplicates kept. It is copy-on-write
	 * so the UI thread can add or clear entries while a worker iterates it in mergeHosts.
	 */
	private CopyOnWriteArrayList<String> mergeList;															//待整合列表
	/**
	 * Code of the last successful server install, or -1 when there is none. checkServerVersion
	 * reads it to decide whether the go button turns into an update button.
	 */
	private int installedCode;																		//已安装版本号(记录)
	
	private FrameLayout adContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initPrefs must come before initViews, because refreshInstalledVersion at the end of
		// initViews reads prefs.
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_main);
		
		initPrefs();
		initViews();
	}
	
	//初始化设置
	private void initPrefs(){
		//初始化待整合列表
		mergeList = new CopyOnWriteArrayList<>();
		//本地设置项
		prefs = new PrefStore(activity);
		// On first launch, stores the current millisecond time as a one-time device number.
		// sendAlert appends it to the device id so that reports from identical models stay
		// distinct.
		if(prefs.getPrefs().getLong("id",0) == 0)
			prefs.putLong("id",System.currentTimeMillis());
	}
	
	//初始化视图
	private void initViews(){
		
		//高亮按钮
		goButton = findView(R.id.a_main_btn_go,AppCompatButton.class);
		goButton.setOnClickListener(this);
		
		//版本信息文字
		localVersionView = findView(R.id.a_main_tv_version_local,TextView.class);
		serverVersionView = findView(R.id.a_main_tv_version_server,TextView.class);
		
		//恢复默认按钮
		defaultButton = getView(R.id.a_main_btn_default);
		defaultButton.setOnClickListener(this);
		
		//提醒按钮
		alertButton = getView(R.id.a_main_btn_alert);
		alertButton.setOnClickListener(this);
		
		//增加hosts
		addHostsButton = getView(R.id.a_main_btn_tv_addhosts);
		addHostsButton.setOnClickListener(this);
		
		//初始化项目的文字状态(包括初始化检查, 下载, 整合, 安装)
		initText = findView(R.id.a_main_btn_tv_init,TextView.class);
		downloadText = findView(R.id.a_main_btn_tv_download,TextView.class);
		mergeText = findView(R.id.a_main_btn_tv_merge,TextView.class);
		// The merge label doubles as the clear button for mergeList; see the merge case in
		// onClick.
		mergeText.setOnClickListener(this);
		installText = findView(R.id.a_main_btn_tv_install,TextView.class);
		
		//初始化项目的视图状态(包括初始化检查, 下载, 整合, 安装)
		initState = findView(R.id.a_main_btn_sv_init,StateView.class);
		downloadState = findView(R.id.a_main_btn_sv_download,StateView.class);
		mergeState = findView(R.id.a_main_btn_sv_merge,StateView.class);
		installState = findView(R.id.a_main_btn_sv_install,StateView.class);
		
		//广告控件
		adContainer = findView(R.id.a_main_fl_ads,FrameLayout.class);
		//异步初始化任务
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Backend setup, the version query, the permission request and stats reporting all
				// run off the UI thread. Any Throwable is only printed, so a failure here leaves
				// the buttons usable.
				try {
					Bmob.initialize(MainActivity.this, "YOUR_BMOB_APPLICATION_ID");
					//服务端版本检查
					checkServerVersion();
					//请求权限
					if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// The permission is requested with code 100, which
						// onRequestPermissionsResult matches to set up ads after a grant. The
						// inner check repeats the outer one, so the list holds a single entry.
						List<String> permLists = new ArrayList<>();
						if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)permLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						//权限请求
						ActivityCompat.requestPermissions(activity, permLists.toArray(new String[0]),100);
					}else{
						//广告初始化
						AdManager.init(MainActivity.this);
						// Ad views must be attached on the UI thread. The container is emptied
						// first, so repeated setup leaves only one ad.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								View view = AdManager.getAdView(MainActivity.this);
								if(adContainer != null && view != null){
									adContainer.removeAllViews();
									adContainer.addView(view);
								}
							}
						});
					}
					// Stats are reported on both branches, whether or not permission was already
					// granted.
					StatsUtils.report(activity);
				} catch (Throwable th){
					th.printStackTrace();
				}
			}
		}).start();
		
		//安装版本文字提示
		refreshInstalledVersion();
	}
	
	//刷新已安装版本提示
	private void refreshInstalledVersion(){
		//已安装版本状态显示(最近一次安装成功的版本)
		installedCode = prefs.getPrefs().getInt("code", -1);
		// For an installed code of 12, the label shows 12, a slash, then the creation time stored
		// by the last server install.
		if(installedCode != -1){
			String timeStr = prefs.getPrefs().getString("time", "");
			localVersionView.setText("已安装版本: " + installedCode + "/" + timeStr);
			localVersionView.setVisibility(View.VISIBLE);
		}else
			localVersionView.setVisibility(View.GONE);
	}
	
	//版本检查(获取云端最新版本信息)
	private void checkServerVersion(){
		BmobQuery<Hosts> hostsBmobQuery = new BmobQuery<>();
		// Ordering by descending code with a limit of 1 yields only the newest record.
		// downloadServerHosts uses the same query, so the shown version and the installed version
		// match.
		hostsBmobQuery.order("-code");
		hostsBmobQuery.setLimit(1);
		hostsBmobQuery.findObjects(new FindListener<Hosts>() {
			@Override
			public void done(List<Hosts> list, BmobException e) {
				if(e != null || list == null || list.isEmpty()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An error message that contains the loopback address is treated as a
							// polluted source. The user is pointed to restoring defaults instead
							// of being shown the raw error.
							if(e != null && e.getMessage().contains("127.0.0.1")) serverVersionView.setText("Hosts 版本: 检测到源地址被污染, 请尝试\"恢复默认hosts\"");
							else{
								serverVersionView.setText("Hosts 版本: 检查失败, 请稍后再试");
								if(e != null) Toast.makeText(MainActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
							}
						}
					});
					return;
				}
				final Hosts hosts = list.get(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The description stores line breaks as the two characters -n, which are
						// turned into real newlines here.
						String description = hosts.getDescription() == null ? "" : hosts.getDescription().replaceAll("-n", "\n");
						serverVersionView.setText("Hosts 版本: " + hosts.getCode() + "/" + hosts.getCreatedAt() + " " + description);
						// The update highlight appears only when something was installed before
						// and the server code is higher. With no install on record, the button
						// keeps its install label.
						if(installedCode != -1 && installedCode < hosts.getCode()){
							goButton.setText("更新 HOSTS");
							goButton.setSupportBackgroundTintList(AppCompatResources.getColorStateList(MainActivity.this,R.color.colorAccent2));
						}
					}
				});
			}
		});
	}
	
	//发送提醒
	private void sendAlert(){
		// Joins model and manufacturer, a dash, then the launch-time number from initPrefs. It
		// falls back to 0 if that preference is missing.
		String deviceId = DeviceInfo.getModel() + DeviceInfo.getManufacturer() + "-" + prefs.getPrefs().getLong("id", 0);
		//准备数据
		AlertUpdate alert = new AlertUpdate();
		alert.setDeviceId(deviceId);
		//保存
		alert.save(new SaveListener<String>() {
			@Override
			public void done(String s, BmobException e) {
				// On success, the dialog shows the inflated layout with the wall button appended.
				// A save failure only shows a toast.
				if(e == null){
					//成功弹窗
					ViewGroup viewGroup = (ViewGroup)View.inflate(activity,R.layout.dialog_alertupdate,null);
					//获取广告墙View
					View view = getWallView();
					if(view != null) viewGroup.addView(view);
					//弹窗
					new AlertDialog.Builder(activity).setView(viewGroup).setTitle("提示").setPositiveButton("好的",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).show();
				}else{
					Toast.makeText(activity,"提醒失败, 请稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//获取广告墙View
	private View getWallView(){
		// Inflates a fresh view on each call, so it can be added to a new dialog without already
		// having a parent.
		View view = View.inflate(activity,R.layout.view_btn_appwall,null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdManager.showWall(activity);
			}
		});
		return view;
	}
	
	//恢复默认hosts
	private void restoreDefaultHosts(){
		// Runs on a worker thread. resetStates and checkRoot only post UI changes, so the asset
		// copy and shell work below never block the UI thread.
		resetStates();
		if(!checkRoot()) return;
		final String localPath = getCacheDir().getPath() + "/hosts-default";
		// The bundled default file is first copied into the cache, because installHosts copies
		// from a file path through the root shell, not from assets.
		AssetUtils.copy(getAssets(),"hosts-default",localPath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Download and merge are marked done because a restore skips both steps before
				// installing.
				downloadState.setState(2);
				mergeState.setState(2);
			}
		});
		//安装默认
		installHosts(null,localPath,true);
	}
	
	//检查Root权限
	private boolean checkRoot(){
		// Marks the root step as running, then probes root. When root is missing it shows a
		// dialog, marks the step failed and returns false so the caller stops the chain.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initState.setState(1);
			}
		});
		if(!ShellUtils.isRooted()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity)
							.setTitle("Root权限提示")
							.setMessage("程序未获取到Root权限, 无法继续执行操作, 请先授予程序Root权限后再试")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							})
							.setNegativeButton("未ROOT？搜索ROOT方法", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("https://m.baidu.com/s?word=root"));
									startActivity(intent);
								}
							}).show();
					initState.setState(3);
				}
			});
			return false;
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initState.setState(2);
				}
			});
		}
		return true;
	}
	
	//下载服务器hosts(获取最新)
	private void downloadServerHosts(){
		// Called on a worker thread started from the backup dialog. If root is missing, nothing
		// past the check runs.
		resetStates();
		//初始化
		if(!checkRoot()) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadState.setState(1);
			}
		});
		//hosts下载路径
		final String localPath = getCacheDir().getPath() + "/hosts";
		//下载并更新
		BmobQuery<Hosts> hostsBmobQuery = new BmobQuery<>();
		// Same newest-record query as checkServerVersion, so the installed file belongs to the
		// version shown on screen.
		hostsBmobQuery.order("-code");
		hostsBmobQuery.setLimit(1);
		hostsBmobQuery.findObjects(new FindListener<Hosts>() {
			@Override
			public void done(List<Hosts> list, BmobException e) {
				if(e != null || list == null || list.isEmpty()){
					// An empty result or an error marks download as failed and ends the chain,
					// with no merge or install.
					if(e != null) e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadState.setState(3);
							if(e != null && e.getMessage().contains("127.0.0.1")) Toast.makeText(MainActivity.this,"检测到源地址被污染, 请点击\"恢复默认hosts\"后再试",Toast.LENGTH_LONG).show();
							else if(e != null) Toast.makeText(MainActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				final Hosts hosts = list.get(0);
				//下载
				hosts.getHostsFile().download(new File(localPath), new DownloadFileListener() {
					@Override
					public void done(String path, BmobException e) {
						// The file is written to the cache path given above. That same path is
						// passed on to merge and install, whatever value the callback's path
						// holds.
						if(e == null){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									downloadState.setState(2);
								}
							});
							Log.i("download done",path);
							//整合
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Merge and install run on a new thread so their blocking file
									// and shell work stays off the download callback's thread.
									mergeHosts(hosts,localPath);
								}
							}).start();
						}else {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									downloadState.setState(3);
									if(e.getMessage().contains("127.0.0.1")) Toast.makeText(MainActivity.this,"检测到源地址被污染, 请点击\"恢复默认hosts\"后再试",Toast.LENGTH_LONG).show();
									else Toast.makeText(MainActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					// Progress is ignored; the step shows only running, done or failed.
					@Override
					public void onProgress(Integer progress, long total) { }
				});
			}
		});
	}
	
	/**
	 * Returns every step to state 0 and refreshes both labels. Because it is posted from a worker,
	 * it runs before the later posts that the same worker makes, since runOnUiThread queues them
	 * in order.
	 */
	private void resetStates(){
		//恢复待初始化状态
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initState.setState(0);
				downloadState.setState(0);
				mergeState.setState(0);
				installState.setState(0);
				installText.setText("安装hosts");
				mergeText.setText("整合hosts (" + mergeList.size() + ")");
			}
		});
	}
	
	//整合
	private void mergeHosts(final Hosts hosts,final String path){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mergeState.setState(1);
			}
		});
		// With nothing to merge, the downloaded file is installed unchanged.
		if(mergeList.isEmpty()){
			//待整合列表为空时直接安装
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mergeState.setState(2);
				}
			});
			installHosts(hosts,path,backupRequested);
			return;
		}
		FileWriter out = null;
		try {
			// Append mode keeps the downloaded content and adds each picked file after it.
			out = new FileWriter(path, true);
			InputStream in = null;
			// Each file starts with CRLF, and then every line is written prefixed by LF. A file
			// with lines a and b therefore adds CRLF, LF a, LF b, which keeps it apart from a
			// previous last line that has no trailing newline.
			for(String file : mergeList){
				//换行
				out.write("\r\n");
				//读取插入
				in = new FileInputStream(file);
				InputStreamReader reader = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(reader);
				String line;
				while ((line = br.readLine()) != null){
					out.write("\n" + line);
				}
				IoUtils.closeQuietly(br);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mergeState.setState(2);
				}
			});
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mergeState.setState(3);
				}
			});
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//安装
		installHosts(hosts,path,backupRequested);
	}
	
	//安装hosts(hosts对应的指定版本信息,当恢复默认时会被指定为null, hostsFile为要安装的文件)
	private void installHosts(final Hosts hosts,String hostsFile,boolean backup){
		// hosts is null only on the restore path, and backup then comes in as true. Every failure
		// below marks install as 3 and returns before the success updates.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				installState.setState(1);
			}
		});
		//chmod busybox权限
		Log.i("CPU_ABI", Build.CPU_ABI);
		// A bundled arm busybox is copied into private files and made executable. Its commands are
		// tried first, with the system's own mount and cp as the fallback.
		String busybox = getFilesDir().getPath() + "/busybox";
		AssetUtils.copy(getAssets(),"busybox-arm",busybox);
		String chmodBusyboxCmd = "chmod 777 " + busybox;
		ShellUtils.ShellResult shellResult = ShellUtils.exec(chmodBusyboxCmd,true);
		Log.i("chmodBusyboxCmd",shellResult.toString());
		// If the chmod fails, the method stops before /system is touched.
		if(shellResult.result != 0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					installState.setState(3);
				}
			});
			return;
		}
		// /system must be remounted read-write before its hosts file can be replaced.
		String rwCmd = busybox + " mount -o remount,rw /system";
		final ShellUtils.ShellResult rwResult = ShellUtils.exec(rwCmd,true);
		Log.i("rwCmd",rwResult.toString());
		if(rwResult.result != 0){
			//busybox挂载失败时改用系统mount
			rwCmd = "mount -o remount,rw /system";
			ShellUtils.ShellResult systemMountResult = ShellUtils.exec(rwCmd, true);
			if(systemMountResult.result != 0){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The toast shows the error from the busybox attempt, not from the system
						// mount fallback.
						Toast.makeText(activity,"挂载分区失败: " + rwResult.error,Toast.LENGTH_SHORT).show();
						installState.setState(3);
					}
				});
				return;
			}
		}
		//备份原hosts
		if(backup){
			// Backup runs only while external storage is mounted. Otherwise it is skipped without
			// notice and the install continues.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				//手机存储路径
				File sdCardDir = Environment.getExternalStorageDirectory();
				String backupFolderPath = sdCardDir + "/GoHosts/bak";
				// The timestamp uses underscores instead of colons, so each second gives a
				// distinct, valid file name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
				String backupFilePath = backupFolderPath + "/hosts_" + sdf.format(System.currentTimeMillis()) + ".bak";
				String bakCmd1 = busybox + " mkdir -p " + backupFolderPath;
				String bakCmd2 = busybox + " cp -f /system/etc/hosts " + backupFilePath;
				// mkdir -p creates the backup folder tree when it is absent, and only then does
				// the copy of the current hosts file run.
				shellResult = ShellUtils.exec(new String[]{bakCmd1, bakCmd2}, true);
				Log.i("bakCmd",shellResult.toString());
				//用户要求的备份失败时不覆盖原hosts(恢复默认时hosts为null, 照旧继续)
				if(shellResult.result != 0 && hosts != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,"备份hosts失败",Toast.LENGTH_SHORT).show();
							installState.setState(3);
						}
					});
					return;
				}
			}
		}
		//复制hosts
		String cpCmd = busybox + " cp -rf " + hostsFile + " /system/etc/hosts";
		shellResult = ShellUtils.exec(cpCmd,true);
		Log.i("cpCmd",shellResult.toString());
		// If the busybox copy fails, the system cp is tried with the same arguments before the
		// step is reported as failed.
		if(shellResult.result != 0){
			cpCmd = "cp -rf " + hostsFile + " /system/etc/hosts";
			final ShellUtils.ShellResult systemCpResult = ShellUtils.exec(cpCmd, true);
			if(systemCpResult.result != 0){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						installState.setState(3);
						Toast.makeText(activity,"复制hosts文件出错: " + systemCpResult.error,Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
		}
		//chmod system权限
		String chmodHostsCmd = "chmod 644 /system/etc/hosts";
		// The chmod result is only logged; the install continues either way.
		shellResult = ShellUtils.exec(chmodHostsCmd,true);
		Log.i("chmodHostsCmd",shellResult.toString());
		if(shellResult.result != 0){}
		//清除DNS缓存
		String clearDnsCmd = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? "ndc resolver flushnet default" : "ndc resolver flushdefaultif";
		shellResult = ShellUtils.exec(clearDnsCmd,true);
		Log.i("clearDnsCmd",shellResult.toString());
		if(shellResult.result != 0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"清除DNS缓存失败, 建议您开关一下\"飞行模式\"",Toast.LENGTH_SHORT).show();
				}
			});
		}
		// Final UI updates run on the UI thread. The go button returns to its install label and
		// colour whichever path led here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				installText.setText("安装完成");
				installState.setState(2);
				goButton.setText("一键安装 HOSTS");
				goButton.setSupportBackgroundTintList(AppCompatResources.getColorStateList(activity,R.color.colorPrimary));
				//成功
				if(hosts != null){
					//安装完成提示
					showInstallDoneDialog();
					//储存安装成功的信息
					prefs.putInt("code",hosts.getCode());
					// code and time are stored only for server installs, which gives
					// refreshInstalledVersion its data.
					prefs.putString("time",hosts.getCreatedAt());
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this,"已恢复至默认hosts",Toast.LENGTH_SHORT).show();
						}
					});
					// Removing code makes refreshInstalledVersion hide the installed label. The
					// old time stays stored, but it is never read without a code.
					prefs.getPrefs().edit().remove("code").apply();
					//恢复默认后, 重新检查更新
					checkServerVersion();
				}
				
				//刷新已安装版本提示
				refreshInstalledVersion();
			}
		});
	}
	
	//安装完成提示(并询问要否让用户前往)
	private void showInstallDoneDialog(){
		// The root is cast to ViewGroup so the optional wall view can be appended. The dialog is
		// not cancelable, so one of its buttons must close it.
		View view = View.inflate(activity,R.layout.dialog_finishinstall,null);
		//获取广告墙控件
		View wallView = AdManager.getWallView(activity);
		if(wallView != null)((ViewGroup)view).addView(wallView);
		//弹窗
		new AlertDialog.Builder(activity)
				.setView(view).setTitle("安装完成").setCancelable(false)
				.setNegativeButton("访问谷歌", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://www.google.com.hk"));
						startActivity(intent);
					}
				}).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {}
		}).show();
	}
	
	@Override
	public void onClick(View view) {
		// Every case returns. Shell-heavy work is started on new threads from dialog buttons,
		// while mergeList edits happen directly on the UI thread.
		switch (view.getId()){
			case R.id.a_main_btn_go://主高亮按钮
				try {
					// Storage write permission is required first, because backups go to external
					// storage. Code 2000 has no branch in onRequestPermissionsResult, so the user
					// taps again after granting.
					if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(activity,"请授予「读写手机存储」权限",Toast.LENGTH_LONG).show();
						//权限请求
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2000);
						return;
					}
					//弹窗询问是否备份
					new AlertDialog.Builder(activity).setTitle("提示")
							.setMessage("是否需要备份当前hosts？" + "\n\n" + "备份路径: /sdcard/GoHosts" + "\n")
							.setPositiveButton("备份", new DialogInterface.OnClickListener() {
								// Each button sets backupRequested on its worker right before
								// starting the chain, so a run always sees the latest choice.
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									//启动执行
									new Thread(new Runnable() {
										@Override
										public void run() {backupRequested = true;downloadServerHosts();}
									}).start();
								}
							}).setNegativeButton("不需要", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							//启动执行
							new Thread(new Runnable() {
								@Override
								public void run() {backupRequested = false;downloadServerHosts();}
							}).start();
						}
					}).show();
				}catch (Exception e){
					e.printStackTrace();
					// Any exception while building the dialog returns every step to its initial
					// state.
					resetStates();
				}
				return;
			case R.id.a_main_btn_default://恢复默认hosts
				AlertDialog.Builder defDialogBuilder = new AlertDialog.Builder(activity)
						.setTitle("提示").setMessage("恢复至默认hosts？");
				defDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new Thread(new Runnable() {
							@Override
							public void run() {restoreDefaultHosts();}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				defDialogBuilder.show();
				return;
			case R.id.a_main_btn_tv_merge://清空整合hosts
				// Clears the picked files for later runs. The label is set here directly because
				// onClick runs on the UI thread.
				mergeList.clear();
				mergeText.setText("整合hosts (0)");
				return;
			case R.id.a_main_btn_alert://提醒更新
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("向开发者发出hosts失效提醒？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A failure thrown while starting the save is only printed; the
								// save listener reports its own failures.
								try {sendAlert();} catch (Exception e) {e.printStackTrace();}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return;
			//整合hosts
			case R.id.a_main_btn_tv_addhosts:
				//本地hosts合并
				if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					Toast.makeText(activity,"请授予「读写手机存储」权限",Toast.LENGTH_LONG).show();
					ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2000);
					return;
				}
				//创建FilePicker，传入Activity
				new FilePicker.FilePickerBuilder(activity)
						//设置初始所显示的路径
						.setInitialPath(Environment.getExternalStorageDirectory().getAbsolutePath())
						//设置文件选择监听器
						.setCallback(new FilePicker.FileSelectListener() {
							@Override
							public void onFileSelected(FilePicker filePicker, File file) {
								String filePath = file.getAbsolutePath();
								// Empty paths are skipped. Picking the same file twice adds it
								// twice, so it is appended twice during merge.
								if(filePath == null || filePath.isEmpty()) return;
								mergeList.add(filePath);
								mergeText.setText("整合hosts (" + mergeList.size() + ")");
							}
						})
						//显示文件选择窗口
						.show();
				return;
			default:
				return;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 100 from initViews sets up ads here. It needs both storage write and
		// phone-state permission granted, and then swaps the container content as initViews does.
		if(requestCode == 100) {
			if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
				//广告初始化
				AdManager.init(this);
				//获取广告View
				View view = AdManager.getAdView(this);
				if(adContainer != null && view != null){
					adContainer.removeAllViews();
					adContainer.addView(view);
				}
			}
		}
	}
}
