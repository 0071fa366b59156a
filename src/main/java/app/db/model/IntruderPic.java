/*
 * Row type for pictures of failed unlock attempts: each DbField becomes a column and the
 * PrimaryKey path identifies the row, so another picture saved under an existing path without
 * update is refused.
 */
package app.db.model;

import com.myarrnnaa.manager.db.annotation.DbField;
import com.myarrnnaa.manager.db.annotation.PrimaryKey;

/**
 * A picture taken of someone who entered a wrong password.
 */
public class IntruderPic {
    @DbField
    @PrimaryKey
    public String path;
    @DbField
    public int attempts;
    // what the intruder entered
    @DbField
    public String password;
    // the locked app that was opened
    @DbField
    public String packageName;
    @DbField
    public byte[] picture;

    public IntruderPic() {
    }

    public IntruderPic(String path, int attempts, String password, String packageName, byte[] picture) {
        this.path = path;
        this.attempts = attempts;
        this.password = password;
        this.packageName = packageName;
        this.picture = picture;
    }
}
