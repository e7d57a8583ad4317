// Stand-in for the content provider of the tablet's lclogin app (another app, not in this
// project), written for tests and local runs. It hands over the account signed in on the tablet
// the way the launcher reads it: tag_token = hex of the DES-encrypted {"name","password"} JSON,
// tag_sign = Base64 of MD5(tag_token + tag_time).
package stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LcLoginProvider extends ContentProvider {
    public static final String AUTHORITY = "com.fenvolio.lclogin.LoginContentProvider";

    private static String[] row;

    /** Signs an account in on the tablet; desKey is the key the launcher shares with lclogin. */
    public static void signIn(String desKey, String name, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        String json = new JSONObject().put("name", name).put("password", password).toString();
        StringBuilder token = new StringBuilder();
        for (byte b : cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
            token.append(String.format("%02x", b));
        }
        String time = String.valueOf(System.currentTimeMillis());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((token + time).getBytes(StandardCharsets.UTF_8));
        row = new String[]{time, token.toString(), Base64.getEncoder().encodeToString(md5)};
    }

    public static void signOut() {
        row = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"tag_time", "tag_token", "tag_sign"});
        if (row != null) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
