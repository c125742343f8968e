import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects with the URL given on the command line, makes a table, inserts rows with a prepared
 * statement, reads them back and prints them.
 * Example: java Example "jdbc:torvilin:advantage://127.0.0.1:6262/demo"
 */
public class Example {
    public static void main(String[] args) throws SQLException {
        try (Connection con = DriverManager.getConnection(args[0])) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE example_fruit (id INTEGER PRIMARY KEY, name CHAR(20), price DOUBLE)");
            PreparedStatement insert = con.prepareStatement("INSERT INTO example_fruit VALUES (?, ?, ?)");
            String[] names = {"apple", "pear", "plum"};
            for (int i = 0; i < names.length; i++) {
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.setDouble(3, 0.5 + i);
                insert.executeUpdate();
            }
            insert.close();
            ResultSet rs = st.executeQuery("SELECT id, name, price FROM example_fruit ORDER BY id");
            while (rs.next()) {
                System.out.println(rs.getInt(1) + " " + rs.getString(2).trim() + " " + rs.getDouble(3));
            }
            rs.close();
            st.executeUpdate("DROP TABLE example_fruit");
            st.close();
        }
    }
}
