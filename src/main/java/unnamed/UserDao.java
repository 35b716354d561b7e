/*
 * Supplies the CREATE TABLE statement for user_master, which holds company and contact details
 * such as logo, name, phone numbers, websites and address. The statement is logged each time it is
 * built.
 */
package unnamed;

import android.util.Log;

public class UserDao {

    public static String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("user_master").append("(");
        // Every detail column is plain TEXT, so qr_list can hold a list only after the writer has
        // flattened it into a string.
        builder.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("company_logo").append(" TEXT,");
        builder.append("company_name").append(" TEXT,");
        builder.append("company_slogan").append(" TEXT,");
        builder.append("name").append(" TEXT,");
        builder.append("email_id").append(" TEXT,");
        builder.append("designation").append(" TEXT,");
        builder.append("phone_no1").append(" TEXT,");
        builder.append("phone_no2").append(" TEXT,");
        builder.append("fax_no").append(" TEXT,");
        builder.append("website1").append(" TEXT,");
        builder.append("website2").append(" TEXT,");
        builder.append("address").append(" TEXT,");
        builder.append("qr_list").append(" TEXT,");
        builder.append("create_time").append(" DATETIME,");
        builder.append("update_time").append(" DATETIME");
        builder.append(")");
        Log.e("UserDAO", "CREATE USER_MASTER_TABLE => " + builder.toString());
        return builder.toString();
    }
}
