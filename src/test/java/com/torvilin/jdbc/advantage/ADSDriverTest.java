/*
 * Checks what the driver does without a server: that DriverManager hands back an ADSDriver, which
 * URLs it claims, the error codes that connect gives for malformed URLs and properties, and the
 * order and choices that getPropertyInfo lists.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** What the driver does before it opens a socket. */
class ADSDriverTest {

    @Test
    void registersAndAcceptsOnlyItsOwnUrls() throws SQLException {
        // DriverManager can only return this driver for the URL if the driver has been registered
        // with it.
        Driver driver = DriverManager.getDriver("jdbc:torvilin:advantage://localhost/data");
        assertInstanceOf(ADSDriver.class, driver);
        // Matching must ignore case and allow an explicit port, but advantagex must not count as
        // advantage, so the whole subprotocol word is compared.
        assertTrue(driver.acceptsURL("JDBC:Torvilin:Advantage://localhost:6262/x"));
        assertFalse(driver.acceptsURL("jdbc:torvilin:advantagex://localhost"));
        assertFalse(driver.acceptsURL("jdbc:h2:mem:x"));
        // A null URL must give false, not an exception.
        assertFalse(driver.acceptsURL(null));
        // For a URL that belongs to another driver, connect returns null so that DriverManager can
        // try the next driver.
        assertNull(driver.connect("jdbc:h2:mem:x", new Properties()));
    }

    @Test
    void connectRefusesBadUrlsAndPropertiesWithTheirCodes() {
        // Port 1 has no server here: reaching the socket would give another code.
        String base = "jdbc:torvilin:advantage://127.0.0.1:1/data";
        // A single slash before the host and a non-numeric port are both refused with 5411.
        assertCode(5411, "jdbc:torvilin:advantage:/127.0.0.1/data");
        assertCode(5411, "jdbc:torvilin:advantage://127.0.0.1:port/data");
        // An unknown property name, a value outside the allowed choices and a name with no '=' are
        // each refused with 5412.
        assertCode(5412, base + ";Colour=red");
        assertCode(5412, base + ";TableType=dbf");
        assertCode(5412, base + ";LockType");
    }

    /**
     * The driver's own message is passed as the failure text, so a wrong code shows why the driver
     * refused the URL.
     */
    private static void assertCode(int code, String url) {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertEquals(code, e.getErrorCode(), e.getMessage());
    }

    @Test
    void propertyInfoListsPropertiesWithChoices() throws SQLException {
        // The indexes checked below follow the asserted order: 0 is catalog, 4 is TableType, 5 is
        // LockType and 7 is QueryTimeout, which takes any number and so has no choices.
        DriverPropertyInfo[] info = new ADSDriver().getPropertyInfo("jdbc:torvilin:advantage://h/c", new Properties());
        String[] names = new String[info.length];
        for (int i = 0; i < info.length; i++) {
            names[i] = info[i].name;
        }
        assertArrayEquals(new String[] {"catalog", "user", "password", "ShowDeleted", "TableType", "LockType",
                "CharType", "QueryTimeout"}, names);
        assertTrue(info[0].required);
        assertArrayEquals(new String[] {"adt", "cdx", "ntx", "vfp"}, info[4].choices);
        assertArrayEquals(new String[] {"proprietary", "compatible"}, info[5].choices);
        assertNull(info[7].choices);
    }
}
