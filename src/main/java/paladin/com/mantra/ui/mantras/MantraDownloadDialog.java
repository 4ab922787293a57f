/*
 * Lets the user pick a storage folder, then downloads each mantra track that lacks a complete
 * local mp3, one at a time, through the application's shared downloader. The download button
 * checks the network, mounted storage and permission. startDownloadFlow then picks the app storage
 * dir, checks free space and fills the folder list. beginDownload swaps to the progress layout,
 * and prepareDownloadFolder computes totals before downloadFromIndex walks the track list. Each
 * request's listener advances the index, retries or finishes, sharing the size and count fields
 * with the progress text, and every closing path funnels into onDismiss.
 */
package paladin.com.mantra.ui.mantras;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.AppLocale;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import analytics.AnalyticsManager;

import app.base.BaseActivity;
import app.moon.AppUtils;
import app.prefs.AppSettings;

import paladin.com.mantra.NavamsaApplication;
import paladin.com.mantra.R;
import paladin.com.mantra.ui.mainactivity.MainActivityInterface;

import listener.DownloadListener;
import ui.Mantra;
import request.DownloadRequest;
import exception.DownloadException;

public class MantraDownloadDialog extends DialogFragment implements View.OnClickListener {
	private SharedPreferences prefs;
	protected RelativeLayout progressLayout, downloadLayout;
	protected ProgressBar downloadProgress;
	protected Button btnDownload, btnCancel, btnStart, btnCancelFile;
	protected TextView textProgress, textLeft, textInfo, textPath, btnBack;

	protected MantraPlaylistManager mantraList;

	protected ListView listFiles;
	private ArrayAdapter dirAdapter;
	/**
	 * Backs the list adapter: at "/" it holds storage labels or absolute storage paths, deeper it
	 * holds subdirectory names; a clicked position indexes into it.
	 */
	private ArrayList dirNames = new ArrayList<>();
	private String currentPath;
	/**
	 * -1 means no list item is chosen; changeDirectory resets it after using it.
	 */
	private int selectedIndex = -1;
	/**
	 * After computeDownloadStats, startedCount holds the tracks already complete and finishedCount
	 * the number of downloadable (source type 0) tracks, so their difference is the count still
	 * left.
	 */
	private int startedCount = 0, finishedCount = 0;	//for downloading queue
	/**
	 * Stays "none" unless a download callback sets "success" or "fail"; onDismiss sends the
	 * analytics event only in those cases.
	 */
	private String result = "none";
	private boolean showing;

	/**
	 * Set by the first onDismiss so the refresh and event run once, and checked by pending retry
	 * posts so they stop after closing.
	 */
	boolean dismissed=false;

	final String folderName = "Navamsha";
	final String soundPathKey = "sound_path";

	File[] externalDirs;
	File[] internalDirs;
	Context context;

	/**
	 * totalSize is the byte sum of downloadable tracks, lowered when a track is skipped;
	 * downloadedSize counts bytes of complete tracks; currentFileSize is the size last reported
	 * for the file in flight.
	 */
	long totalSize=0;
	long downloadedSize=0;
	long currentFileSize=0;
	/**
	 * Shared by the bad-length path in onDownloadSuccess and by onDownloadFailed; reset when a
	 * track completes or is skipped.
	 */
	int retryCount=0;
	DownloadRequest currentDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Back key and outside taps do not close the dialog; only the code paths that call
		// onDismiss end it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.sound_dlg_main));

		prefs = getActivity().getSharedPreferences("quick_setting", Context.MODE_PRIVATE);

		View V = inflater.inflate(R.layout.mantres_dialog_download, container, false);

		// bindViews runs again in onViewCreated and onResume, but it only fills null fields, so
		// the views bound here are kept.
		bindViews(V);
		btnDownload.setTypeface(NavamsaApplication.from(getActivity()).getFontMedium());
		btnDownload.setOnClickListener(this);
		btnCancel.setTypeface(NavamsaApplication.from(getActivity()).getFontMedium());
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnStart.setTypeface(NavamsaApplication.from(getActivity()).getFontMedium());
		btnStart.setOnClickListener(this);
		btnCancelFile.setTypeface(NavamsaApplication.from(getActivity()).getFontMedium());
		btnCancelFile.setOnClickListener(this);

        dirAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, dirNames);
        listFiles.setAdapter(dirAdapter);
        listFiles.setOnItemClickListener((parent, itemClicked, position, id) -> {
			// For an ArrayAdapter the id equals the position, so selectedIndex indexes dirNames.
			selectedIndex = (int)id;
			String root = "/";
			// At "/" the list shows storage dirs, so a click checks free space on
			// externalDirs[selectedIndex] instead of descending.
			if(currentPath.equals(root)) {
				chooseStorageRoot();
			} else {
				changeDirectory(false);
			}
			btnBack.setVisibility(View.VISIBLE);

		});

		return V;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseActivity) getActivity()).getActivityComponent().inject(this);
		bindViews(getView());
	}

	protected void bindViews(View V) {
		if (V != null) {
			if (downloadProgress == null) downloadProgress = V.findViewById(R.id.progressDownload);
			if (progressLayout == null) progressLayout = V.findViewById(R.id.rlProgress);
			if (downloadLayout == null) downloadLayout = V.findViewById(R.id.rlDownload);
			if (btnDownload == null) btnDownload = V.findViewById(R.id.btnDownload);
			if (btnCancel == null) btnCancel = V.findViewById(R.id.btnCancel);
			if (textProgress == null) textProgress = V.findViewById(R.id.textProgress);
			if (textInfo == null) textInfo = V.findViewById(R.id.textInfo);
			if (textLeft == null) textLeft = V.findViewById(R.id.textLeft);
			if (textPath == null) textPath = V.findViewById(R.id.textPath);
			if (btnBack == null) btnBack = V.findViewById(R.id.btnBack);
			if (btnStart == null) btnStart = V.findViewById(R.id.btnStart);
			if (btnCancelFile == null) btnCancelFile = V.findViewById(R.id.btnCancelFile);

			if (listFiles == null) listFiles = V.findViewById(R.id.listFiles);

		}
	}

	private void beginDownload() {

		if (NavamsaApplication.from(getActivity()).isNetworkAvailable()) {
			downloadLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			btnDownload.setVisibility(View.GONE);
			textInfo.setText(R.string.sound_dlg_txt);
			prepareDownloadFolder();

		} else {

			AppUtils.showToast(getActivity(), R.string.sound_dlg_inet_false);
		}
	}

	private void requestStoragePermission(String str, int resCode) {
		// On API 33 and later no permission is requested and the flow starts directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
		requestPermissions(new String[]{str}, resCode);
		else startDownloadFlow();

	}

	private void clearDownloadQueue(){
		// Pending requests are cleared here, and the in-flight one is removed separately below.
		NavamsaApplication.getInstance().getDownloader().clearQueue();
		// and remove current download if there is one
		if(currentDownload!=null)NavamsaApplication.getInstance().getDownloader().remove(currentDownload);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		bindViews(getView());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		showing = false;

		// The framework, the cancel button, completion and failure handlers all call onDismiss, so
		// the dismissed flag keeps the list refresh and the analytics event to one run.
		if (!dismissed && getActivity() != null) {
			((MainActivityInterface) getActivity()).updateAllMantrasLists();

			if (!result.equals("none")) {
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString("info", AppSettings.getServerUrl());
				AnalyticsManager.getInstance().getRouter().sendEvent("mantras_download_result", bundle);
				Log.e("download_issue", "mantras_download_result");
				Log.e("download_issue", "params = "+bundle);
			}
		}

		dismissed = true;

		super.onDismiss(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		showing = true;
		super.show(manager, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		showing = true;
		return super.show(transaction, tag);
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
			case R.id.btnDownload: {
				if (NavamsaApplication.from(getActivity()).isNetworkAvailable()) {
					String state = Environment.getExternalStorageState();
					if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
						// A null listing means no read permission or an unlistable storage root,
						// so the permission path runs first.
						if (listExternalRoot() == null) {
							checkStoragePermission();
						} else {
							startDownloadFlow();
						}
					} else {
						AppUtils.showToast(getActivity(), R.string.sound_perm_sd_not_mounted);
					}
				} else {

					AppUtils.showToast(getActivity(), R.string.sound_dlg_inet_false);
				}
				break;
			}
			case R.id.btnCancel: {
				clearDownloadQueue();
				// Keeps whatever local paths the tracks have gained so far before closing.
				savePathSelection();
				onDismiss(getDialog());
				break;
			}
			case R.id.btnBack: {
				boolean isRoot = false;
				if(currentPath!=null) {
					// "/" and storage roots go back to the storage list instead of to a parent.
					isRoot = isStorageRoot(currentPath);
					if (!isRoot) {
						File f = new File(currentPath);
						// Example: "/a/b/" has the parent "/a", and changeDirectory then appends
						// "/" to give "/a/".
						currentPath = f.getParent();
					}
					changeDirectory(isRoot);
				}
				if(currentPath!=null && !isRoot) btnBack.setVisibility(View.VISIBLE);
				else btnBack.setVisibility(View.INVISIBLE);
				break;
			}
			case R.id.btnStart: {
				// Downloads into the folder chosen in the list.
				beginDownload();
				break;
			}
			case R.id.btnCancelFile: {
				// Shows the progress layout without starting any download.
				downloadLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				textInfo.setText(R.string.sound_dlg_txt);
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// 1 is the request code that checkStoragePermission passes.
			case 1: {
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startDownloadFlow();
				} else {
					AppUtils.showMessage(getActivity(), R.string.sound_perm_explanation1);
				}
				return;
			}
		}
	}

	private void showPermissionRationale(String mTitle, String mBody, String mPermissionName, int mResponseCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(mTitle)
				.setMessage(mBody)
				.setPositiveButton(android.R.string.ok, (dialog, id) -> requestStoragePermission(mPermissionName, mResponseCode));

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void checkStoragePermission() {
		int permissionStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if(permissionStorage != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String mTitle = getString(R.string.sound_perm_explanation1);
				String mMessage = getString(R.string.sound_perm_explanation2);

				showPermissionRationale(mTitle, mMessage, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
			} else {

				// No explanation needed, we can request the permission.
				requestStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
			}
		} else {
			startDownloadFlow();
		}
	}

	public void changeDirectory(boolean root){
		if(!root) {
			// Example: after chooseStorageRoot, currentPath "/" plus the absolute path
			// "/storage/x" gives "//storage/x/"; isStorageRoot folds the "//" and strips the
			// trailing slash before comparing.
			if (selectedIndex != -1) {
				currentPath += dirNames.get(selectedIndex) + "/";
			} else if (currentPath == null) {
				currentPath = "/";
			} else if (currentPath.length() > 1) {
				currentPath += "/";
			}
			selectedIndex = -1;
			dirNames.clear();
			File f = new File(currentPath);

			if (f.listFiles() != null) {
				File[] files = f.listFiles();
				// Sorted by File's natural path order; only subdirectories whose contents can be
				// listed are offered.
				Arrays.sort(files);
				for (File file : files) {
					if (file.isDirectory()) {
						if (isDirReadable(file.getPath()))
							dirNames.add(file.getName());
					}
				}
			}
		} else {
			selectedIndex = -1;
			dirNames.clear();
			currentPath="/";
			String name = "";

			// The first dir gets a fixed internal-memory label and each further one a numbered
			// card label, so label positions match externalDirs indices.
			if (externalDirs.length > 0) {
				name = "Внутренняя память";
				dirNames.add(name);
				for(int i=1; i<externalDirs.length; i++) {
					name = "SD карта " + i;
					dirNames.add(name);
				}
			}
		}

		dirAdapter.notifyDataSetChanged();
		textPath.setText(currentPath);
	}

	public File[] listExternalRoot(){
		// Lists the primary external storage root only when read permission is held; otherwise
		// returns null.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			File file = Environment.getExternalStorageDirectory();
			if(file != null) {
				return file.listFiles();
			}
		}
		return null;
	}

	private boolean isDirReadable(String path){
		boolean readable = true;
		try {
			// listFiles() gives null for an unreadable directory, so iterating it throws
			File[] files = new File(path).listFiles();
			for (File f : files) {

			}
		} catch(Exception e){
			readable = false;
		}
		return readable;
	}

	private boolean isStorageRoot(String path){
		boolean isRoot = false;
		// "/" always counts as a root.
		if(!path.equals("/")) {
			if(path.endsWith("/")) path = path.substring(0, path.length()-1);
			path = path.replace("//", "/");
			for(File dir: externalDirs){
				if(path.equals(dir.getAbsolutePath())){
					isRoot = true;
					break;
				}
			}
		} else isRoot = true;
		return isRoot;
	}

	private void savePathSelection(){
		SharedPreferences.Editor editor = prefs.edit();
		String paths = "";
		// Example: two tracks with paths "/a" and "/b" store "/a|/b|"; each track adds its
		// separator even when its path is empty.
		for(int i=0; i<mantraList.getTrackCount(); i++){
			paths += mantraList.getAllTracks().get(i).getLocalPath()+"|";
		}
		editor.putString(soundPathKey, paths);
		editor.apply();
	}

	void downloadFromIndex(int index, final File folder) {
		// Past the last track nothing more is enqueued; the completion check in onDownloadSuccess
		// is what closes the dialog.
		if(index>=mantraList.getTrackCount())return;
		final Mantra mantra = mantraList.getAllTracks().get(index);
		// Tracks of another source type, already complete at their local path, or without a URL
		// are skipped. The first track that needs a download is enqueued and the scan resumes from
		// its listener, so recursion depth grows with consecutive skips.
		if(mantra.getSourceType()==0) {
			final File mp3 = new File(mantra.getLocalPath() + "/" + mantra.getName() + ".mp3");

			if (!mp3.canRead() || !isFileComplete(mantra, mp3)) {
				if (!TextUtils.isEmpty(mantra.getUrl())) {
					downloadFile(index, mantra, folder);
					return;
				}
			}
		}
		downloadFromIndex(index+1, folder);
	}

	void downloadFile(final int index, final Mantra mantra, final File folder) {
		final String fileName = mantra.getName() + ".mp3";
		final File mp3 = new File(folder, fileName);
		// The fixed host prefix in the track URL is replaced with the server URL from AppSettings.
		String url = mantra.getUrl().replace("http://audio-server.example/", AppSettings.getServerUrl());
		currentDownload = new DownloadRequest.Builder()
				.setUrl(url)
				.setDestination(mp3.getAbsolutePath())
				.build();

		currentDownload.setListener(new DownloadListener() {
			@Override
			public void onDownloadSuccess() {
				result = "success";
				AppUtils.log("log_mdi", currentDownload.getTag()+" onDownloadSuccess");
				AppUtils.log("log_mdi", "retryCount = "+retryCount);
				// Leaving nextIndex at index makes the same track be enqueued again.
				int nextIndex = index;
				File file = new File(folder.getAbsolutePath()+"/"+mantra.getName()+".mp3");
				// The download counts only if the file length equals the expected size. Otherwise
				// the same track is fetched again, up to 3 more times, and then skipped.
				if(isFileComplete(mantra, file)){
					retryCount = 0;
					startedCount++;
					downloadedSize += currentFileSize;
					nextIndex = index+1;
					mantra.setLocalPath(folder.getAbsolutePath());
				} else if(++retryCount > 3) {
					retryCount = 0;
					nextIndex = index+1;
					// The skipped track's size leaves totalSize so the completion check below can
					// still be reached.
					totalSize -= mantra.getFileSize();
				}

				// Done once complete bytes reach the adjusted total: the queue stops, paths are
				// saved and the dialog closes after 1 second.
				if (downloadedSize >= totalSize) {
					if (getActivity() != null) {
						textProgress.setText(String.format(AppLocale.get(), "%.1f%%", (float) 100));
						textLeft.setText(String.format(AppLocale.get(), "%s %d %s %d %s", getString(R.string.sound_dlg_left1), 0, getString(R.string.sound_dlg_left2), finishedCount, getString(R.string.sound_dlg_left3)));
						downloadProgress.setProgress(100);
					}
					//останавливаем загрузку
					clearDownloadQueue();
					savePathSelection();
					//остальное обновит обновит listener onDismiss
					new Handler().postDelayed(() -> onDismiss(getDialog()), 1000);
					return;
				}
				downloadFromIndex(nextIndex, folder);
			}

			@Override
			public void onStart() {
				AppUtils.log("log_mdi", currentDownload.getTag()+" onStart: index = "+index);
				AppUtils.log("log_mdi", currentDownload.getTag()+" onStart: numStartDown = "+startedCount);
				// Reset so a size left from the previous file is not added on success.
				currentFileSize = 0;
			}

			@Override
			public void onWaited() {
				AppUtils.log("log_mdi", currentDownload.getTag()+" onWaited");
			}

			@Override
			public void onDownloading(long progress, long size) {

				AppUtils.log("log_mdi", currentDownload.getTag()+" onDownloading: size = "+size+", progress = "+progress);
				if (getActivity() != null) {
					currentFileSize = size;
					// Example: finishedCount 3 and startedCount 1 give 2 tracks left.
					int leftCount = finishedCount - startedCount;
					// Example: downloadedSize 10, progress 15 and totalSize 60 give 41.7%.
					float totDownPercent = (downloadedSize + progress) * 100.0F / totalSize;

					if(textProgress!=null) {
						textProgress.setText(String.format(AppLocale.get(), "%.1f%%", totDownPercent));
						downloadProgress.setProgress((int) totDownPercent);
						textLeft.setVisibility(View.VISIBLE);
						textInfo.setVisibility(View.GONE);
						textLeft.setText(String.format(AppLocale.get(), "%s %d %s %d %s", getString(R.string.sound_dlg_left1), leftCount, getString(R.string.sound_dlg_left2), finishedCount, getString(R.string.sound_dlg_left3)));
					}
				}
			}

			@Override
			public void onPaused() {
				AppUtils.log("log_mdi", currentDownload.getTag()+" onPaused");
			}

			@Override
			public void onRemoved() {
				AppUtils.log("log_mdi", currentDownload.getTag()+" onRemoved");
			}

			@Override
			public void onDownloadFailed(DownloadException e) {
				result = "fail";
				AppUtils.log("log_mdi", currentDownload.getTag()+" onDownloadFailed: "+e.getMessage());
				AppUtils.log("log_mdi", "retryCount = "+retryCount);
				// The queue is cleared before any retry, so a retry enqueues a fresh request for
				// the same index.
				clearDownloadQueue();
				if(getActivity()!=null) {
					textLeft.setText(getString(R.string.download_error));
				}
				// Up to three retries, 5 seconds apart, each dropped if the dialog was dismissed
				// meanwhile.
				if(retryCount<3){
					retryCount++;
					AppUtils.log("log_mdi", "retryCount++ = "+retryCount);
					new Handler().postDelayed(() -> { if(!dismissed) downloadFromIndex(index, folder); }, 5000);
				} else {
					// After the last retry the paths found so far are saved, and closing the
					// failure alert closes this dialog; without an activity it closes after 1
					// second.
					savePathSelection();
					if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("").setMessage(R.string.mantras_download_failure).setPositiveButton(R.string.button_ok, (dialog, id) -> {});
						final AlertDialog dialog = builder.create();
						dialog.setOnDismissListener(d -> onDismiss(getDialog()));
						dialog.show();
					} else {
						if (getDialog() != null) {
							new Handler().postDelayed(() -> onDismiss(getDialog()), 1000);
						}
					}
				}
			}
		});

		NavamsaApplication.getInstance().getDownloader().enqueue(currentDownload);
	}

	public void prepareDownloadFolder() {
		final File folder;

		// Stats must come first, since they set the totals and the local paths that
		// downloadFromIndex reads.
		computeDownloadStats();
		new ArrayList<>();
		folder = new File(currentPath + "/"+folderName);

		// Creates the fixed subfolder, with any parents, under the chosen path when it is missing.
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}

		downloadFromIndex(0, folder);
	}

	protected void computeDownloadStats(){
		final File folder;
		folder = new File(currentPath + "/"+folderName);
		totalSize = 0;
		downloadedSize = 0;
		retryCount = 0;
		startedCount = 0;
		finishedCount = 0;
		//calculating
		AppUtils.log("log_mdi", "retryCount = "+retryCount);
		// Example: 5 tracks, 2 of another source type, 3 downloadable of 10, 20 and 30 bytes with
		// the first complete, give totalSize 60, downloadedSize 10, startedCount 1, finishedCount
		// 3 and 16.7%.
		for(int i=0; i<mantraList.getTrackCount(); i++){
			Mantra mantra = mantraList.getAllTracks().get(i);
			if(mantra.getSourceType()==0) {
				// считаем скачаны ли треки и сколько уже скачано и сколько остлось
                totalSize += mantra.getFileSize();

				// A stored path counts only if its file is complete; otherwise it is replaced with
				// the R.string.empty text. A track without a path is looked up in the target
				// folder and adopts that folder if the file there is complete.
				if(!TextUtils.isEmpty(mantra.getLocalPath())){
					File f = new File(mantra.getLocalPath() + "/" + mantra.getName() + ".mp3");
					if (f.exists() && isFileComplete(mantra, f)) {
						startedCount++;
						downloadedSize+=mantra.getFileSize();
						AppUtils.log("log_mdi", "name = "+mantra.getFileKey()+", size = "+mantra.getFileSize());
					} else mantra.setLocalPath(getString(R.string.empty));
				} else {
					File f = new File(folder.getAbsolutePath() + "/" + mantra.getName() + ".mp3");
					if(f.exists()&&isFileComplete(mantra, f)) {
						startedCount++;
						mantra.setLocalPath(folder.getAbsolutePath());
						downloadedSize+=mantra.getFileSize();
						AppUtils.log("log_mdi", "name = "+mantra.getFileKey()+", size = "+mantra.getFileSize());
					}
				}
			} else {
				finishedCount++;
			}
		}
        AppUtils.log("log_mdi", "totalSizeToDownload = "+totalSize);
        AppUtils.log("log_mdi", "currentDownloadedSize = "+downloadedSize);
        AppUtils.log("log_mdi", "numStartDown = "+startedCount);

		// Turns the count of other source types into the count of downloadable tracks.
		finishedCount = mantraList.getTrackCount() - finishedCount;
		AppUtils.log("log_mdi", "numFinishDown = "+finishedCount);
		// With nothing complete yet, the bar is simply set to zero.
		if(startedCount!=0) {
			float totDownPercent = downloadedSize * 100.0F / totalSize;
			downloadProgress.setProgress((int) totDownPercent);
			textProgress.setText(String.format(AppLocale.get(), "%.1f%%", totDownPercent));
			textLeft.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
			textLeft.setText(String.format(AppLocale.get(), "%s %d %s %d %s", getString(R.string.sound_dlg_left1), finishedCount - startedCount, getString(R.string.sound_dlg_left2), finishedCount, getString(R.string.sound_dlg_left3)));
		} else {
			downloadProgress.setProgress(0);
		}
	}

	public void startDownloadFlow() {
		// With exactly one external dir it is picked automatically. If that throws, the internal
		// files dir takes its place. beginDownload runs only once a folder has been set.
		initStorageDirs();

		// initStorageDirs builds one-element arrays, so whenever the external files dir exists it
		// is chosen automatically.
		if(externalDirs!=null&&externalDirs.length>0) {
			if(externalDirs.length==1){
				selectedIndex = 0;
				dirNames.add(externalDirs[0].getAbsolutePath());
                try {
					chooseStorageRoot();
				} catch(Exception e){
					externalDirs[0] = internalDirs[0];
					dirNames.add(internalDirs[0].getAbsolutePath());
					chooseStorageRoot();
				}
			}
		}
		if(currentPath!=null) beginDownload();
	}

	public void initStorageDirs(){

		// Both are app-specific dirs; the external one is null when shared storage is unavailable,
		// and then externalDirs keeps its earlier value.
		File externalFilesDir = context.getExternalFilesDir(null);
		File internalFilesDir = context.getFilesDir();

		if(externalFilesDir!=null){
			externalDirs = new File[]{externalFilesDir};
		}

		if(internalFilesDir!=null){
			internalDirs = new File[]{internalFilesDir};
		}
	}

	public void chooseStorageRoot(){
		// Precondition: selectedIndex must be a valid index into externalDirs.
		long availableMemory = AppUtils.getFreeSpace(externalDirs[selectedIndex]);
		long requiredMemory = remainingSizeBytes();

		// Free space must strictly exceed the bytes still needed; otherwise a toast is shown and
		// currentPath is left unchanged.
		if(availableMemory>requiredMemory) {
			currentPath = "/";
			dirNames.clear();
			// The root list becomes absolute paths, so changeDirectory(false) appends the selected
			// one to "/".
			for(File dir: externalDirs) dirNames.add(dir.getAbsolutePath());
			changeDirectory(false);
			textInfo.setText(R.string.sound_dlg_txt2);
		} else {
			AppUtils.showToast(getActivity(), R.string.sound_perm_not_enough_memory);
		}
	}

	public boolean isShowing(){
		return showing;
	}

	long remainingSizeBytes(){
		long remainingSize = 0;
		for(int i=0; i<mantraList.getTrackCount(); i++){
			Mantra mantra = mantraList.getAllTracks().get(i);
			// Counts only downloadable tracks that have no local path and do have a URL.
			if(mantra.getSourceType() == 0 && TextUtils.isEmpty(mantra.getLocalPath()) && !TextUtils.isEmpty(mantra.getUrl())) {
				remainingSize += mantra.getFileSize();
			}
		}
		return remainingSize;
	}

	boolean isFileComplete(Mantra mantra, File file){
		// A file is complete only when it exists and its length equals the track's expected size
		// exactly, so a larger file also counts as incomplete.
		return file.exists() && mantra.getFileSize() == file.length();
	}
}
