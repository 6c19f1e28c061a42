package com.jalmelin.inspecciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmelin.inspecciones.dao.Datacheckpoint;
import com.jalmelin.inspecciones.dao.DatacheckpointImage;
import com.jalmelin.inspecciones.util.CommonSettings;
import com.jalmelin.inspecciones.util.CommonUtils;
import com.jalmelin.inspecciones.util.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the photos of one datacheckpoint, chosen by the "Datacheckpoint_position" extra.
 * imageIndex is the shown entry of its file list, and -1 means no image is shown.
 */
public class CameraActivity extends Activity {
	private Uri fileUri;
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/** Contexto asociado */
	private static Context context;
	/** Posicion en la lista */
	private static int position = -1;
	/** Indica la imagen que se visualiza */
	private int imageIndex;
	/** Gesto de deslizamiento entre imagenes */
	private float x1, x2;
	/** Minima distancia para trigger el gesto */
	private static final int MIN_DISTANCE = 150;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cargamos theme
		CommonUtils.switchTheme(this);
		
		// Kept static so the static getOutputMediaFile can check storage and show toasts.
		context = getApplicationContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		position = getIntent().getExtras().getInt("Datacheckpoint_position");
		
		// Cargamos ultima imagen guardada
		if (savedInstanceState != null) {
			imageIndex = savedInstanceState.getInt(CommonSettings.getImageDisplayed());
		}
		else {
			// Starts on the last image. An empty list gives -1, which showImage turns into the
			// placeholder.
			imageIndex = MainApplication.getData().getDatacheckpoints().get(position).getFiles().size() - 1;
		}
		showImage(imageIndex);

		Button buttonTakePhoto = (Button) findViewById(R.id.buttonTakePhoto);
		buttonTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				if (fileUri != null){
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					// The database row and list entry are created before the camera starts. Any
					// result other than RESULT_OK goes through removeImage in onActivityResult.
					addImage();

					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}

			}
		});

		ImageView imageFile = (ImageView) findViewById(R.id.imageFile);

		imageFile.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press only offers deletion while an image is shown.
				if (imageIndex != -1) {
					deleteImageDialog();
				}
				return true;
			}
		});
		
		imageFile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imageIndex != -1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						x2 = event.getX();
						float deltaX = x2 - x1;
						// A swipe must travel more than 150 px. Right (x2 > x1) goes to the
						// previous image, left to the next, e.g. down at 400 and up at 200 gives
						// -200, so the next image.
						if (Math.abs(deltaX) > MIN_DISTANCE) {
							if (x2 > x1) {
								if (imageIndex > 0)
									showImage(--imageIndex);
								else {
									Toast.makeText(CameraActivity.this, getResources().getString(R.string.noImageToast), Toast.LENGTH_SHORT).show();
								}
							}
							else {
								if (imageIndex < MainApplication.getData().getDatacheckpoints().get(position).getFiles().size() - 1)
									showImage(++imageIndex);
								else {
									Toast.makeText(CameraActivity.this, getResources().getString(R.string.noImageToast), Toast.LENGTH_SHORT).show();
								}
							}
						}
						break;
					}
				}
				
				// Returning false lets the view's own touch handling run, so the long-press
				// listener still fires.
				return false;
			}
		});

	}


	private static Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		if (mediaFile != null) {
			return Uri.fromFile(mediaFile);
		}
		return null;
	}

	/** Crea el archivo multimedia */
	private static File getOutputMediaFile(int type) {	
		// The folder number counts evaluable checkpoints up to and including position. If only
		// entries 1 and 3 are evaluable and position is 3, the folder is "2".
		int checkpoint = 0;
		for(int i = 0; i <= position; i++){
			if(MainApplication.getData().getDatacheckpoints().get(i).getCheckpoint().isEvaluable())
				checkpoint++;
		}
        
		String storageFolder = CommonSettings.getStorageFolder() + "/"
				+ CommonSettings.getCameraFolder() + "/"
				+ MainApplication.getData().toFolderName() + "/"
				+ checkpoint;
		File mediaFile = null;
		try {
			File mediaStorageDir = CommonUtils.checkStorage(storageFolder,
					context);
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			// Creamos archivo
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".png");
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return mediaFile;
	}

	/**
	 * Llamado por la actividad de la camara
	 * 
	 * @param resultCode
	 *            codigos disponibles: RESULT_OK, RESULT_CANCELED y
	 *            RESULT_FIRST_USER
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for this request code are handled. They act on the new entry, which
		// addImage appended last: cancel and any other code both remove it.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			imageIndex = MainApplication.getData().getDatacheckpoints().get(position).getFiles().size() - 1;
			if (resultCode == RESULT_OK) {
				// Mostramos la nueva imagen
				showImage(imageIndex);
			}
			else if (resultCode == RESULT_CANCELED) {
				// Eliminamos imagen vacia
				removeImage();
				showImage(imageIndex);
			}
			else {
				// Eliminamos imagen
				removeImage();
				showImage(imageIndex);
			}
		}
	}

	/** Almacenamos la imagen que se visualiza */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Read back in onCreate under the same key, so rotation keeps the shown image.
		savedInstanceState.putInt(CommonSettings.getImageDisplayed(), imageIndex);
		super.onSaveInstanceState(savedInstanceState);
	}

	/** Reseteamos la imagen */
	private void resetImage() {
		ImageView imageFile = (ImageView) findViewById(R.id.imageFile);
		imageFile.setImageResource(R.drawable.ic_camera);
	}

	/** Carga la imagen guardada en la pila */
	private void loadImageFromStorage(String path) {
		ImageView imageFile = (ImageView) findViewById(R.id.imageFile);
		// Crea muestra del bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Muestra 1/5 del tamaño original
		options.inSampleSize = 5;
		imageFile.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}

	private void deleteImageDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.removeImageDialogTitle))
				.setMessage(
						getResources().getString(
								R.string.removeImageDialogDeleteMessage))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.buttonDialogAccept,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								removeImage();
							}

						}).setNegativeButton(R.string.buttonDialogCancel, null)
				.show();
	}

	/** Elimina imgen de memoria */
	private void deleteImageFromStorage(String path) {
		// Obtiene acceso al directorio de imagenes, donde getOutputMediaFile la escribio
		File mediaStorageDir = new File(path).getParentFile();
		// Listamos archivos
		File[] files = mediaStorageDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Eliminamos archivo
				if (file.getPath().equals(path)) {
					if (!file.delete())
						Toast.makeText(this,
								getResources().getString(R.string.error_noSave),
								Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/** Elimina imagen de la base de datos */
	private void deleteImageFromBBDD() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		// Sin imagen visualizada: elimina todas las del checkpoint
		if (imageIndex == -1) {
			for (int i = 0; i < MainApplication.getData().getDatacheckpoints()
					.get(position).getFiles().size(); i++) {
				dbh.deleteDatacheckpointImage(MainApplication.getData()
						.getDatacheckpoints().get(position).getFiles().get(i)
						.getId());
			}
		} else {
			dbh.deleteDatacheckpointImage(MainApplication.getData()
					.getDatacheckpoints().get(position).getFiles()
					.get(imageIndex).getId());
		}
		dbh.closeDB();
	}

	/** Visualiza imagen con indice i */
	private void showImage(int i) {
		// Out-of-range indexes reset to -1 and the placeholder. imageIndex only changes after a
		// valid path has been loaded.
		if (i == -1 || i >= MainApplication.getData().getDatacheckpoints().get(position).getFiles().size()) {
			imageIndex = -1;
			resetImage();
		} else {
			String path = MainApplication.getData().getDatacheckpoints()
					.get(position).getFiles().get(i).getImagePath();
			loadImageFromStorage(path);
			imageIndex = i;
		}
	}

	/** Añade imagen a la base de datos */
	private void addImage() {
		int datacheckpoint = MainApplication.getData().getDatacheckpoints()
				.get(position).getId();
		DatacheckpointImage datacheckpointImage = new DatacheckpointImage(
				datacheckpoint, fileUri.getPath());
		DatabaseHelper dbh = new DatabaseHelper(this);
		// In single-image mode, the first stored file, its row and its entry are deleted before
		// the new row is inserted.
		if (!CommonSettings.isMultipleImages()) {
			if (MainApplication.getData().getDatacheckpoints().get(position)
					.getFiles().size() > 0) {
				deleteImageFromStorage(MainApplication.getData()
						.getDatacheckpoints().get(position).getFiles().get(0)
						.getImagePath());
				dbh.deleteDatacheckpointImage(MainApplication.getData()
						.getDatacheckpoints().get(position).getFiles().get(0)
						.getId());
				MainApplication.getData().getDatacheckpoints().get(position)
						.getFiles().remove(0);
			}
		}
		// Actualizamos id (generado por sqlite)
		datacheckpointImage.setId((int) dbh
				.createDatacheckpointImage(datacheckpointImage));
		// Anyadimos imagen
		MainApplication.getData().getDatacheckpoints().get(position).getFiles()
				.add(datacheckpointImage);
		dbh.closeDB();
	}

	/** Elimina imagen de la pila y de la base de datos */
	private void removeImage() {
		// The path is read and the row deleted while the list is still indexed by imageIndex.
		// deleteImageFromBBDD reads that index, so it must run before remove.
		if (imageIndex != -1
				&& MainApplication.getData().getDatacheckpoints().get(position)
						.getFiles().size() >= 1) {
			String path = MainApplication.getData().getDatacheckpoints()
					.get(position).getFiles().get(imageIndex).getImagePath();
			// Eliminamos imagen de la base de datos
			deleteImageFromBBDD();
			// Eliminamos imagen de la pila
			MainApplication.getData().getDatacheckpoints().get(position)
					.getFiles().remove(imageIndex);
			// Eliminamos imagen de memoria
			deleteImageFromStorage(path);
			// Removing the last entry steps back one. With size 3, removing index 2 leaves size 2
			// and shows index 1. Emptying the list gives 0 - 1 = -1.
			if (imageIndex == MainApplication.getData().getDatacheckpoints()
					.get(position).getFiles().size())
				imageIndex--;

			showImage(imageIndex);
		} else {
			// Eliminamos imagen de la base de datos
			deleteImageFromBBDD();
			// Eliminamos img de la pila
			MainApplication.getData().getDatacheckpoints().get(position)
					.getFiles().clear();
			imageIndex = -1;
			resetImage();
		}

	}

}
