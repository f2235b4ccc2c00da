/*
 * A settings screen offering a usage guide, agreement texts, app sharing, a support mail form, and
 * backup and restore of the app's database file. Backup goes: confirm popup, then a system "create
 * document" picker, then a byte copy from the database path into the chosen document. Restore goes
 * the other way: an "open document" picker, a file name check, a confirm popup, then a copy from
 * the document over the database path. Each step returns through onActivityResult keyed by request
 * code, and restoreUri carries the picked document between the last two restore steps.
 */
package com.pelrivik.habit.view.popup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupSettingSystem extends BaseActivity {

    TextView textTitle, textGuide, textFriend, textService, textPrivate, textQnA, textDataBackup, textDataRestore;
    Button btnBack;
    RelativeLayout layoutDataBackup, layoutDataRestore, layoutGuide,layoutFriend, layoutService, layoutPrivate, layoutQnA;

    /**
     * Folder named after app_label under external storage, built lazily by getDBDir on the first
     * backup or restore tap and passed to both pickers as their starting location.
     */
    File databaseDir;
    /**
     * Set when the user picks a document for restore and read later, when the confirm popup
     * answers, so it must survive between those two results.
     */
    Uri restoreUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_system);

        initView();
        setBtnClickListener();

        // Reads the language from the application context's configuration, so the check follows
        // the device locale at creation time. A language of "en" fails the "ko" test and the
        // private agreement row is hidden.
        Resources res = getApplicationContext().getResources();
        String language = res.getConfiguration().locale.getLanguage();
        if (!language.contentEquals("ko")) {
            layoutPrivate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Runs after super.onDestroy: the whole view tree under the decor view goes to
        // RecycleUtils.recursiveRecycle, then a garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing uses a fade_out exit with no enter animation,
        // matching the fade_in used when popups open.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        textGuide = (TextView) findViewById(R.id.textGuide);
        textFriend = (TextView) findViewById(R.id.textFriend);
        textService = (TextView) findViewById(R.id.textService);
        textPrivate = (TextView) findViewById(R.id.textPrivate);
        textQnA = (TextView) findViewById(R.id.textQnA);
        textDataBackup = (TextView) findViewById(R.id.textDataBackup);
        textDataRestore = (TextView) findViewById(R.id.textDataRestore);
        btnBack = (Button) findViewById(R.id.btnBack);

        layoutGuide = (RelativeLayout) findViewById(R.id.layoutGuide);
        layoutFriend = (RelativeLayout) findViewById(R.id.layoutFriend);
        layoutService = (RelativeLayout) findViewById(R.id.layoutService);
        layoutPrivate = (RelativeLayout) findViewById(R.id.layoutPrivate);
        layoutQnA = (RelativeLayout) findViewById(R.id.layoutQnA);
        layoutDataBackup = (RelativeLayout) findViewById(R.id.layoutDataBackup);
        layoutDataRestore = (RelativeLayout) findViewById(R.id.layoutDataRestore);

        //Font 교체
        MApp.getMAppContext().setNormalFontToView(textTitle, textGuide, textFriend, textService, textPrivate, textQnA, textDataBackup, textDataRestore);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets RESULT_OK before closing so the caller gets the same result as from the
                // hardware back key handled in onKeyDown.
                PopupSettingSystem.this.setResult(RESULT_OK);
                PopupSettingSystem.this.finish();
            }
        });

        layoutPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice popups pass request code 0; onActivityResult has no case for their
                // results, so they reach the default branch.
                PopupSettingSystem.this.moveToNoticeActivity(getString(R.string.system_menu_private_agreement), getString(R.string.agreement_private), getString(R.string.close), 0);
            }
        });

        layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupSettingSystem.this.moveToNoticeActivity(getString(R.string.system_menu_service_agreement), getString(R.string.agreement_service), getString(R.string.close), 0);
            }
        });

        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain text share through a chooser; the body is the recommend text followed
                // directly by the URL, as built by getMessage.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, PopupSettingSystem.this.getMessage());
                PopupSettingSystem.this.startActivity(Intent.createChooser(shareIntent, PopupSettingSystem.this.getString(R.string.system_menu_friend)));
            }
        });

        layoutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String guide = "";
                // Joins six numbered guide strings with blank lines between items; items 1 and 6
                // also get an indented second line (memo and help strings) under their heading.
                guide = guide + "1. " + PopupSettingSystem.this.getString(R.string.guide_habit_1) + "\n   " + PopupSettingSystem.this.getString(R.string.guide_habit_1_memo)
                        + "\n\n2. " + PopupSettingSystem.this.getString(R.string.guide_habit_2)
                        + "\n\n3. " + PopupSettingSystem.this.getString(R.string.guide_habit_3)
                        + "\n\n4. " + PopupSettingSystem.this.getString(R.string.guide_habit_4)
                        + "\n\n5. " + PopupSettingSystem.this.getString(R.string.guide_habit_5)
                        + "\n\n6. " + PopupSettingSystem.this.getString(R.string.guide_habit_6) + "\n   " + PopupSettingSystem.this.getString(R.string.guide_habit_6_help);
                PopupSettingSystem.this.moveToNoticeActivity(PopupSettingSystem.this.getString(R.string.system_menu_guide), guide, PopupSettingSystem.this.getString(R.string.close), 0);
            }
        });

        layoutQnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mail request whose recipient is a fixed support address; the subject and a
                // header block with app version, device model and OS release are filled in so the
                // user only writes below them.
                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                String[] address = {"support@mail.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, address);
                String version = Build.VERSION.RELEASE;	//sdk 버전
                String model = Build.MODEL;	//기종

                // Subject comes out as the app name in square brackets, then a space and the QnA
                // menu label.
                String title = "[" + PopupSettingSystem.this.getString(R.string.app_name) + "] "
                        + PopupSettingSystem.this.getString(R.string.system_menu_qna);

                String message = "";
                message += "========================" + "\n";
                message += PopupSettingSystem.this.getString(R.string.setting_qna_base) + "\n";
                message += PopupSettingSystem.this.getString(R.string.setting_qna_appversion) + " : " + UtilManager.getInstance().getAppVersionString(PopupSettingSystem.this) + "\n";
                message += PopupSettingSystem.this.getString(R.string.setting_qna_device) + " : " + model + "\n";
                message += PopupSettingSystem.this.getString(R.string.setting_qna_sdk) + " : " + version + "\n";
                message += "========================" + "\n\n";
                message += PopupSettingSystem.this.getString(R.string.setting_qna_guide) + "\n";

                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                PopupSettingSystem.this.startActivity(Intent.createChooser(intent, PopupSettingSystem.this.getString(R.string.system_menu_qna)));
            }
        });

        layoutDataBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertMessage = PopupSettingSystem.this.getString(R.string.system_menu_backup_warning);
                // Only opens the yes/no popup; the backup itself starts when that popup returns
                // under REQ_BACKUP_CONFIRM_ACTIVITY.
                PopupSettingSystem.this.moveToPopupActivity(PopupSettingSystem.this.getString(R.string.system_menu_backup), alertMessage, PopupSettingSystem.this.getString(R.string.yes), PopupSettingSystem.this.getString(R.string.no), Definition.REQ_BACKUP_CONFIRM_ACTIVITY);
            }
        });

        layoutDataRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder must exist before selectBackupFile reads databaseDir, so it is
                // created here on first use.
                if (databaseDir == null)
                    databaseDir = PopupSettingSystem.this.getDBDir();
                selectBackupFile();
            }
        });
    }

    /**
     * Builds the app_label folder under the external storage root and creates it only when
     * missing; mkdir makes just the last level and its result is not checked.
     */
    public File getDBDir() {
        String dirPath = getString(R.string.app_label);
        File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * Looks up MediaStore's external files table for a row whose DATA column equals the file's
     * absolute path, and returns that DATA value. It returns null when the cursor is null or has
     * no row.
     */
    String getFileContentUri(ContentResolver cr, File desFile) {
        String desFilePath = desFile.getAbsolutePath();
        String filePath = null;
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = { MediaStore.Files.FileColumns.DATA };
        String selection = MediaStore.Files.FileColumns.DATA + "=? ";
        String[] selectionArgs = new String[] { desFilePath };
        Cursor fileCursor = cr.query(uri, projection, selection, selectionArgs, null);
        if (fileCursor != null && fileCursor.moveToFirst()) {
            int columnIndex = fileCursor.getColumnIndex(projection[0]);
            filePath = fileCursor.getString(columnIndex);
            fileCursor.close();
            return filePath;
        }
        return null;
    }

    /**
     * Lets the user choose where the backup is written; the picker suggests fileName, and the
     * chosen location returns under REQ_BACKUP_DB_ACTIVITY. The extra
     * "android.content.extra.SHOW_ADVANCED" asks the picker to show device storage.
     */
    public void createBackupFile(String fileName) {
        Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveIntent.setType("*/*");
        saveIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        saveIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, databaseDir.toURI());
        saveIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(saveIntent, Definition.REQ_BACKUP_DB_ACTIVITY);
    }

    /**
     * Any type is accepted here; the name check that guards restore happens after the result
     * returns under REQ_RESTORE_DB_ACTIVITY.
     */
    public void selectBackupFile() {
        Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openIntent.setType("*/*");
        openIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        openIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, databaseDir.toURI());
        startActivityForResult(openIntent, Definition.REQ_RESTORE_DB_ACTIVITY);
    }

    /**
     * Copies the database file found through getDatabasePath into the document the user created.
     * Any exception, on open or during the copy, ends in the failure toast.
     */
    private void backupDB(Uri uri){
        try {
            String dbFilePath = getApplicationContext().getDatabasePath(Definition.DB_NAME).toString();
            InputStream in = new FileInputStream(dbFilePath);
            OutputStream out = this.getContentResolver().openOutputStream(uri);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which stops the loop. A 2500-byte file is
            // copied as 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_complete), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void restoreDB(Uri uri){
        // The app's database is closed before the copy so no open connection is using the file
        // while it is overwritten.
        MApp.getMAppContext().closeDatabase();

        try {
            InputStream in = getContentResolver().openInputStream(uri);

            String dbFilePath = getApplicationContext().getDatabasePath(Definition.DB_NAME).toString();
            // FileOutputStream truncates the existing database file, so the restored content fully
            // replaces it rather than being merged.
            OutputStream out = new FileOutputStream(dbFilePath);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_complete), Toast.LENGTH_SHORT).show();

        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or popup does nothing. The "no" toasts below appear only when the
        // popup returns RESULT_OK with PopupSelectResult false.
        if (resultCode != RESULT_OK)
            return;

        switch(requestCode) {
            case Definition.REQ_BACKUP_CONFIRM_ACTIVITY:
                // A missing PopupSelectResult extra defaults to true, so it counts as "yes".
                if (data.getBooleanExtra("PopupSelectResult", true)) {  //네 선택
                    if (databaseDir == null)
                        databaseDir = PopupSettingSystem.this.getDBDir();
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String strDate = simpleDateFormat.format(new Date());
                    // The name is app_label, an underscore, the timestamp and ".db". At 9:05:07 in
                    // the morning the time part is 090507, and the same pattern is what the
                    // restore name check looks for.
                    String backupFileName = (getString(R.string.app_label) + "_" + strDate + ".db");
                    createBackupFile(backupFileName);
                } else {    //아니오 선택
                    Toast.makeText(getApplicationContext(), getString(R.string.system_menu_backup_cancel), Toast.LENGTH_SHORT).show();
                }

                break;
            case Definition.REQ_BACKUP_DB_ACTIVITY: //새로운 파일을 선택했을때
                // The URI of the document the user just created is the copy target; the backup
                // runs only when the picker gave one back.
                if (data != null && data.getData() != null) {
                    Uri desUri = data.getData();
                    backupDB(desUri);
                }
                break;
            case Definition.REQ_RESTORE_CONFIRM_ACTIVITY:
                // Uses restoreUri stored by the earlier REQ_RESTORE_DB_ACTIVITY result; the
                // confirm popup is only opened from that branch.
                if (data.getBooleanExtra("PopupSelectResult", true)) {  //네 선택
                    restoreDB(restoreUri);
                } else {    //아니오 선택
                    Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_cancel), Toast.LENGTH_SHORT).show();
                }
                break;
            case Definition.REQ_RESTORE_DB_ACTIVITY:  //기존 백업파일을 선택했을 때
                if (data != null && data.getData() != null) {
                    // Stored in the field because the restore itself waits for the confirm popup's
                    // answer, which arrives in a later onActivityResult call.
                    restoreUri = data.getData();
                    Cursor returnCursor = getContentResolver().query(restoreUri, null, null, null, null, null);
                    // The document's display name is read from the provider's query cursor; an
                    // empty cursor gives no name to check, so the restore fails early.
                    if (returnCursor.getCount() == 0) {
                        returnCursor.close();
                        Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        returnCursor.moveToFirst();
                        String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        returnCursor.close();
                        // Both tests are substring checks, so a name like "<label>_old.db.txt"
                        // also passes; only names without the label or without ".db" are refused.
                        if (fileName.contains(getString(R.string.app_label)) && fileName.contains(".db")) {
                            String alertMessage = getString(R.string.system_menu_restore_warning) + fileName;
                            moveToPopupActivity(getString(R.string.system_menu_restore), alertMessage, getString(R.string.yes), getString(R.string.no), Definition.REQ_RESTORE_CONFIRM_ACTIVITY);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.system_menu_restore_failed_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public String getMessage() {
        // The recommend text and URL are joined with no separator, so any spacing must already be
        // inside the string resources.
        StringBuffer buff = new StringBuffer();
        buff.append(getString(R.string.recommend_text));
        buff.append( getString(R.string.recommend_url));
        return buff.toString();
    }

    /**
     * Opens the two-button PopupSelection with title, message and button labels as extras. Its
     * answer comes back through onActivityResult under requestCode, with the choice in the
     * PopupSelectResult extra.
     */
    public void moveToPopupActivity(String title, String message, String selection1, String selection2, int requestCode){
        Intent moveIntent = new Intent(this, PopupSelection.class);
        // CLEAR_TOP with SINGLE_TOP reuses a PopupSelection already on top of the task instead of
        // stacking another one.
        moveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        moveIntent.putExtra("PopupTitle", title);
        moveIntent.putExtra("PopupMessage", message);
        moveIntent.putExtra("PopupFirstButton", selection1);
        moveIntent.putExtra("PopupSecondButton", selection2);
        startActivityForResult(moveIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same launch as moveToPopupActivity but for the one-button PopupNotice, which gets only a
     * close label.
     */
    public void moveToNoticeActivity(String title, String message, String selection1, int requestCode){
        Intent moveIntent = new Intent(this, PopupNotice.class);
        moveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        moveIntent.putExtra("PopupTitle", title);
        moveIntent.putExtra("PopupMessage", message);
        moveIntent.putExtra("PopupCloseButton", selection1);
        // PopupSize true is read by PopupNotice; its meaning there is set in that class.
        moveIntent.putExtra("PopupSize", true);
        startActivityForResult(moveIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //버튼 처리
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on ACTION_DOWN and consumes the event, closing with RESULT_OK like
                // btnBack; other keys go to the superclass.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
