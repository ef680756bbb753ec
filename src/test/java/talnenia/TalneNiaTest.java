/*
 * Integration tests that run TalneNia.main against a local MySQL database. Each test seeds rows
 * through the update helpers, then run() swaps in a counting driver and captures standard output.
 * Afterwards the test reads colors, messages and procesos back from the tables. The fields
 * conexion, salida and abiertos are shared by the helpers and reset per test instance. Going by
 * the test comments, cond codes 1 to 5 behave as <, <=, =, >, >= on the contact count.
 */
package talnenia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the real TalneNia.main against the local foco database (db/setup.sh) and reads the
 * result back from its tables.
 */
class TalneNiaTest {
    /**
     * Every table the tests seed or check; all are emptied before each test so earlier rows cannot
     * change counts or colors.
     */
    private static final String[] TABLES =
        {"SIS_Categoria_Fonos", "Persona", "fono_cob", "gestion", "mensajes", "SIS_Procesos"};

    private Connection conexion;
    /**
     * Never reset, so within one test it holds the output of every run() call made so far.
     */
    private final ByteArrayOutputStream salida = new ByteArrayOutputStream();
    /** Statements the job opened during run() and has not closed. */
    private int abiertos;

    @BeforeEach
    void emptyTables() throws SQLException {
        // Opened before run() registers the counting proxy, so statements from these helpers never
        // touch abiertos.
        conexion = DriverManager.getConnection("jdbc:mysql://localhost/foco", "root", "CHANGEME");
        for (String table : TABLES) {
            // The table name is concatenated because identifiers cannot be bound parameters; it
            // comes only from TABLES.
            update("DELETE FROM " + table);
        }
    }

    @AfterEach
    void close() throws SQLException {
        conexion.close();
    }

    @Test
    void runColorsPhonesLogsTimeAndDeletesLastProceso() throws SQLException {
        // Phone 911 has two recent contacts, 912 none and 921 one, giving 4, 3 and 3 under the
        // categories below.
        persona(1, 911, 0);
        persona(1, 912, 0);
        persona(2, 921, 0);
        gestion(1, 911, 0, 1);
        gestion(1, 911, 1, 1);
        gestion(2, 921, 0, 1);
        // Read first: two or more recent contacts give color 4.
        categoria(4, "tipo_contacto = 1", 30, 5, 2, 1, 0, 0, 0, 10, 0, 2, 2);
        // Read last: any other phone with fewer than two contacts gets color 3.
        categoria(3, "tipo_contacto = 1", 30, 1, 2, 1, 0, 0, 0, 20, 0, 2, 1);
        // Categories use proceso 10 and 20; 30 matches no category and must survive.
        for (int numero : new int[] {10, 20, 30}) {
            update("INSERT INTO SIS_Procesos (numero) VALUES (?)", numero);
        }

        String impreso = run();

        assertTrue(impreso.contains("SELECT COUNT(fono_discado) FROM gestion"), impreso);
        assertArrayEquals(new int[] {4, 3, 3}, colors(1, 911, 1, 912, 2, 921));
        assertEquals(List.of("Proceso  de Actualizacion de IVR Terminado"),
            column("SELECT mensaje FROM mensajes"));
        assertTrue(Long.parseLong(column("SELECT tiempo_ejecucion FROM mensajes").get(0)) >= 0);
        // Only 20, the proceso of the category read last, is expected to be removed.
        assertEquals(List.of("10", "30"), column("SELECT numero FROM SIS_Procesos ORDER BY numero"));
        // Zero means every Statement the job created through the proxied driver was closed again.
        assertEquals(0, abiertos, "statements left open");
    }

    @Test
    void logicaCombinesConditionsOnTheCount() throws SQLException {
        // Phone 900 + n has n recent contacts, n = 0 to 4.
        for (int n = 0; n <= 4; n++) {
            // Rut n + 1 owns phone 900 + n and gets n contacts dated today, so array position n
            // holds the phone with count n.
            persona(n + 1, 900 + n, 0);
            for (int k = 0; k < n; k++) {
                gestion(n + 1, 900 + n, 0, 1);
            }
        }
        // logica 1, cond1 = 1: count < 2.
        assertArrayEquals(new int[] {7, 7, 0, 0, 0}, colorsAfter(1, 1, 2, 0, 0));
        // logica 2: count > 1 AND count <= 3.
        assertArrayEquals(new int[] {0, 0, 7, 7, 0}, colorsAfter(2, 4, 1, 2, 3));
        // logica 3: count < 1 OR count > 3.
        assertArrayEquals(new int[] {7, 0, 0, 0, 7}, colorsAfter(3, 1, 1, 4, 3));
        // Any other logica leaves every phone as it was, even when both conditions hold.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0}, colorsAfter(4, 5, 0, 5, 0));
    }

    @Test
    void wRulePrioridadOrderAndActiveCategories() throws SQLException {
        persona(1, 911, 0);
        // Phones 912 and 913 start at color 9, so a w = 0 category leaves them as they are.
        persona(1, 912, 9);
        persona(1, 913, 9);
        gestion(1, 912, 0, 1);
        // Inactive categories that would overwrite every phone.
        categoria(8, "1 = 1", 30, 5, 0, 1, 0, 0, 1, 0, 1, 2, 9);
        // These differ from the active rows by sel = 1 in one and mundo = 1 in the other; active
        // rows use sel 0 and mundo 2.
        categoria(8, "1 = 1", 30, 5, 0, 1, 0, 0, 1, 0, 0, 1, 9);
        // w = 0, read from highest to lowest prioridad: the first one colors 911 only.
        categoria(5, "1 = 1", 30, 5, 0, 1, 0, 0, 0, 0, 0, 2, 3);
        categoria(6, "1 = 1", 30, 5, 0, 1, 0, 0, 0, 0, 0, 2, 2);
        // w = 1 overwrites, here the phone with one contact.
        categoria(7, "1 = 1", 30, 5, 1, 1, 0, 0, 1, 0, 0, 2, 1);

        run();

        // 913 keeps 9 because it has no contact and category 7 needs at least one.
        assertArrayEquals(new int[] {5, 7, 9}, colors(1, 911, 1, 912, 1, 913));
    }

    @Test
    void countKeepsToDiasWindowTipoContactoAndRut() throws SQLException {
        persona(1, 911, 0);
        // Of these four rows, the tipo 2 row and the Rut 2 row never match. Because exactly one
        // must count, the five-day row lies inside the 5-day window and the six-day row lies
        // outside it.
        gestion(1, 911, 5, 1);
        gestion(1, 911, 6, 1);
        gestion(1, 911, 0, 2);
        gestion(2, 911, 0, 1);
        // Colors the phone only when exactly one contact is counted.
        categoria(4, "tipo_contacto = 1", 5, 3, 1, 1, 0, 0, 0, 0, 0, 2, 1);

        run();

        assertArrayEquals(new int[] {4}, colors(1, 911));
    }

    @Test
    void sqlErrorStopsTheRunBeforeLogging() throws SQLException {
        persona(1, 911, 0);
        // The doubled equals sign makes the job's count query fail with an SQLException.
        categoria(4, "tipo_contacto = = 1", 30, 5, 0, 1, 0, 0, 0, 10, 0, 2, 1);
        update("INSERT INTO SIS_Procesos (numero) VALUES (?)", 10);

        IllegalStateException fallo = assertThrows(IllegalStateException.class, this::run);
        assertTrue(fallo.getCause() instanceof SQLException, fallo.toString());
        assertTrue(salida.toString().contains("No se puede conectar"));
        assertEquals(List.of(), column("SELECT mensaje FROM mensajes"));
        // Proceso 10 is kept and no message is written, because the error ends the run first.
        assertEquals(List.of("10"), column("SELECT numero FROM SIS_Procesos"));
    }

    /** Runs one category with the given rule, color 7 and w = 0, over phones 900 to 904. */
    private int[] colorsAfter(int logica, int cond1, int cant1, int cond2, int cant2)
        throws SQLException {
        // Categories and colors persist between calls within one test, so both are reset; gestion
        // rows stay.
        update("DELETE FROM SIS_Categoria_Fonos");
        update("UPDATE fono_cob SET color_ivr = ?", 0);
        categoria(7, "1 = 1", 30, cond1, cant1, logica, cond2, cant2, 0, 0, 0, 2, 1);
        run();
        return colors(1, 900, 2, 901, 3, 902, 4, 903, 5, 904);
    }

    private void persona(int rut, int fono, int color) throws SQLException {
        // Persona gets a Rut only once, so one Rut can own several phones without a duplicate row.
        update("INSERT INTO Persona (Rut) SELECT ? FROM DUAL WHERE NOT EXISTS "
            + "(SELECT 1 FROM Persona WHERE Rut = ?)", rut, rut);
        update("INSERT INTO fono_cob (Rut, formato_subtel, color_ivr) VALUES (?, ?, ?)",
            rut, fono, color);
    }

    private void gestion(int rut, int fono, int diasAtras, int tipo) throws SQLException {
        update("INSERT INTO gestion (rut_cliente, fono_discado, fecha_gestion, tipo_contacto) "
            + "VALUES (?, ?, DATE_SUB(CURDATE(), INTERVAL ? DAY), ?)", rut, fono, diasAtras, tipo);
    }

    private void categoria(int color, String query, int dias, int cond1, int cant1, int logica,
        int cond2, int cant2, int w, int proceso, int sel, int mundo, int prioridad)
        throws SQLException {
        update("INSERT INTO SIS_Categoria_Fonos (color, tipo_contacto_query, dias, cond1, cant1, "
            + "logica, cond2, cant2, w, proceso, sel, mundo, prioridad) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            color, query, dias, cond1, cant1, logica, cond2, cant2, w, proceso, sel, mundo,
            prioridad);
    }

    /** Colors of the phones given as Rut, number pairs. */
    private int[] colors(int... rutFono) throws SQLException {
        // Arguments are read as Rut, phone pairs; an odd last argument is dropped by the integer
        // division.
        int[] colors = new int[rutFono.length / 2];
        for (int i = 0; i < colors.length; i++) {
            // get(0) throws if the phone row does not exist.
            colors[i] = Integer.parseInt(column(
                "SELECT color_ivr FROM fono_cob WHERE Rut = ? AND formato_subtel = ?",
                rutFono[2 * i], rutFono[2 * i + 1]).get(0));
        }
        return colors;
    }

    /** Runs the job with its output captured, through a driver that counts its statements. */
    private String run() throws SQLException {
        Driver mysql = DriverManager.getDriver("jdbc:mysql://localhost/foco");
        Driver contador = proxy(Driver.class, mysql);
        // Re-registering mysql after contador puts the proxy first, and DriverManager hands the
        // URL to the first driver that accepts it.
        DriverManager.deregisterDriver(mysql);
        DriverManager.registerDriver(contador);
        DriverManager.registerDriver(mysql);
        PrintStream original = System.out;
        // Autoflush makes printed text reach salida before main returns.
        System.setOut(new PrintStream(salida, true));
        try {
            TalneNia.main(new String[0]);
        } finally {
            System.setOut(original);
            // Removing the proxy keeps the next run() from finding and wrapping it a second time.
            DriverManager.deregisterDriver(contador);
        }
        return salida.toString();
    }

    /** Hands each call on to target, wrapping the connections and statements it returns. */
    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, Object target) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> {
                Object result;
                try {
                    // The cause is rethrown so that an SQLException reaches the job unwrapped.
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The proxied target is a Statement only when a statement proxy is closed, so
                // every close lowers the count.
                if (target instanceof Statement && method.getName().equals("close")) {
                    abiertos--;
                } else if (result instanceof Connection) {
                    return proxy(Connection.class, result);
                } else if (result instanceof PreparedStatement) {
                    abiertos++;
                    return proxy(PreparedStatement.class, result);
                } else if (result instanceof Statement) {
                    abiertos++;
                    return proxy(Statement.class, result);
                }
                return result;
            });
    }

    /**
     * try-with-resources closes the statement even when executeUpdate throws.
     */
    private void update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        }
    }

    private List<String> column(String sql, Object... values) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Each row's first column is read as a String, which is why callers parse numbers
        // themselves.
        try (PreparedStatement statement = prepare(sql, values);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                rows.add(result.getString(1));
            }
        }
        return rows;
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = conexion.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are 1-based, hence i + 1.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
