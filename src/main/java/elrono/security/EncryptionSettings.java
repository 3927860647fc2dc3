package elrono.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * De class EncryptionSettings representeert de Encryptie instellingen die in JSON formaat
 * opgeslagen worden.
 *
 */
public class EncryptionSettings {
    /**
     * Een wachtwoord om de data te decrypten.
     */
    private String password;
    /**
     * Salt voor het decryptie proces.
     */
    private String salt;
    /**
     * Standaard aantal iteraties voor het decryptie proces.
     */
    private int iterations = 1024;
    /**
     * iv voor het decryptie proces.
     */
    private String iv;

    public String toJson2() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    /**
     * Writes the JSON as UTF-8 and overwrites any existing file at path. Missing parent
     * directories are created first.
     */
    public void saveToFile(String path) throws IOException {
        byte[] json = this.toJson2().getBytes("UTF-8");

        File file = new File(path);
        File dir = file.getParentFile();

        // dir is null when path has no parent component, for example a bare file name.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(json);
        fos.close();
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }
}
