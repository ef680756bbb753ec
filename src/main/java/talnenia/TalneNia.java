/*
 * Recolors phone rows in fono_cob using category rules. For each category row read from
 * SIS_Categoria_Fonos, highest prioridad first, it walks every Persona and each of that person's
 * phones. For each phone it counts matching gestion rows within the category's day window and
 * contact filter, then tests that count against one or two thresholds. When the test holds and the
 * w flag allows it, it sets color_ivr to the category's color. All of this runs in main on one
 * JDBC connection, one query at a time. After the last category it writes the elapsed milliseconds
 * to mensajes and deletes the SIS_Procesos row whose numero came from the last category read.
 */
package talnenia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The class has only main, and all state lives in main's local variables, so each run makes one
 * complete pass over every selected category, person and phone.
 */
public class TalneNia {
    /**
     * The run ends normally only after the final mensajes insert and SIS_Procesos delete succeed.
     * The first ClassNotFoundException or SQLException jumps to the catch block, which rethrows it
     * wrapped in IllegalStateException.
     */
    public static void main(String[] args) {
        // The variable is declared outside the try and starts as null so the catch block can tell
        // whether a connection was ever opened before it tries to close one.
        Connection conexion = null;
        try {
            // Loads the MySQL driver class by name so DriverManager can find it. If the class is
            // not on the classpath, this throws ClassNotFoundException before any database work
            // starts.
            Class.forName("com.mysql.jdbc.Driver");
            // Opens the one connection that every statement below shares. JDBC connections start
            // in auto-commit mode and nothing here changes that, so each UPDATE takes effect as
            // soon as it runs.
            conexion = DriverManager.getConnection(
                "jdbc:mysql://localhost/foco", "root", "CHANGEME");
            // The two timestamps are milliseconds from System.currentTimeMillis, and their
            // difference is what gets stored as tiempo_ejecucion.
            long time_start, time_end;
            // Timing starts after the connection is open, so the time spent loading the driver and
            // connecting is not included in the logged duration.
            time_start = System.currentTimeMillis();
            // proceso is overwritten by every category row. If the category query returns no rows,
            // it stays 0 and the final DELETE runs with numero = 0.
            int proceso = 0;
            //leemos las categorias de fonos ordenadas por prioridad
            Statement select_categoria = conexion.createStatement();
            // The filter keeps only rows with sel = 0 and mundo = 2. Ordering by prioridad DESC
            // matters: once a category with w != 1 has colored a phone, later categories with w !=
            // 1 skip it, so among those the highest-priority match wins. A later category with w =
            // 1 can still overwrite it. Column positions 1 to 10 here match the getter indexes
            // below.
            ResultSet query_categoria = select_categoria
                .executeQuery("SELECT color,tipo_contacto_query,dias,cond1 ,cant1,logica,cond2,cant2,w,proceso FROM SIS_Categoria_Fonos WHERE sel = 0 AND mundo = 2 ORDER BY prioridad DESC");
            // Each category row triggers a full walk over all persons and phones, so the count
            // queries number categories times phone rows. For example, 3 categories and 1,000
            // fono_cob rows reached through Persona make 3,000 COUNT queries.
            while (query_categoria.next()) {
                int color = query_categoria.getInt(1);
                // tipo_contacto is SQL text placed verbatim into the count query. It must be a
                // valid boolean expression over gestion's columns; if it is not, executeQuery
                // throws and the run ends in the catch block.
                String tipo_contacto = query_categoria.getString(2);
                // dias sets the look-back window. With dias 7 the count keeps gestion rows dated
                // on or after the date 7 days before the current date; with dias 0 it keeps only
                // rows dated from the current date onward.
                int dias = query_categoria.getInt(3);
                // cond1 and cant1 form the first comparison, "cantidad cond1 cant1", using the
                // operator codes listed before the branches. A code outside 1 to 5 matches no
                // block, so the phone is left unchanged.
                int cond1 = query_categoria.getInt(4);
                int cant1 = query_categoria.getInt(5);
                // A logica value outside 1 to 3 enters none of the three branches, so no phone is
                // changed for that category.
                int logica = query_categoria.getInt(6);
                // cond2 and cant2 are read for every category, but only the AND and OR branches
                // look at them; a single-condition category ignores both.
                int cond2 = query_categoria.getInt(7);
                int cant2 = query_categoria.getInt(8);
                // w equal to 1 lets the category write its color whatever color_ivr holds,
                // including rewriting a phone that already has this same color. Any other value
                // follows the uncolored-only rule.
                int w = query_categoria.getInt(9);
                // Because this assignment runs for every row, after the loop proceso holds the
                // value from the last row read, which is the category with the lowest prioridad.
                proceso = query_categoria.getInt(10);
                // A new Statement is needed because select_categoria's ResultSet is still being
                // read. Running another query on that same Statement would close the open
                // ResultSet and end the category loop early.
                Statement select_rut = conexion.createStatement();
                ResultSet query_rut = select_rut
                    .executeQuery("SELECT Rut FROM Persona ");
                while (query_rut.next()) {
                    // rut is used in the phone lookup, the gestion count and the UPDATE. All three
                    // see the same integer, so the count and the update target only this person's
                    // rows.
                    int rut = query_rut.getInt(1);
                    // A fresh Statement per person, closed after that person's phones, so at most
                    // three read statements (category, person, phone) are open at once, plus the
                    // short-lived count and update statements.
                    Statement select_fono = conexion.createStatement();
                    // A person with no fono_cob rows gets an empty result; the loop body never
                    // runs and the Statement is closed right away.
                    ResultSet query_fono = select_fono
                        .executeQuery("SELECT formato_subtel,color_ivr FROM fono_cob WHERE Rut = " +
                        rut);
                    while (query_fono.next()) {
                        // The phone number formato_subtel is read as an int, and that int is used
                        // both as fono_discado in the count and as formato_subtel in the UPDATE.
                        int fono = query_fono.getInt(1);
                        // color_old is the color stored when this row was read. The UPDATE repeats
                        // it in its WHERE clause, and a value of 0 is what the w rule treats as
                        // "no color yet".
                        int color_old = query_fono.getInt(2);
                        // i starts at 0 for each phone, and only the print at the end of the OR
                        // branch reads it.
                        int i = 0;
                        // The count matches this phone, this client and the day window. The
                        // category expression is wrapped in its own parentheses so an OR inside it
                        // cannot escape the surrounding AND chain. For example, with fono 1000,
                        // dias 7 and rut 42, it counts gestion rows for phone 1000 and client 42
                        // dated within the last 7 days that also satisfy the category expression.
                        String sql_cantidad = "SELECT COUNT(fono_discado) FROM gestion WHERE (fono_discado = " +
                            fono +
                            " AND fecha_gestion >= DATE_SUB( CURDATE( ) , INTERVAL " +
                            dias +
                            " DAY) AND ( " +
                            tipo_contacto +
                            " ) ) AND rut_cliente = " +
                            rut;
                        // Prints every count query to standard output, so the log gets one line
                        // per phone per category.
                        System.out.println(sql_cantidad);
                        // The count needs its own Statement because select_fono's ResultSet is
                        // still open for the phone loop around it.
                        Statement select_cantidad = conexion.createStatement();
                        ResultSet query_cantidad = select_cantidad
                            .executeQuery(sql_cantidad);
                        // cantidad starts at 0. A COUNT without GROUP BY returns exactly one row,
                        // so the loop below runs once and stores that total. COUNT of a column
                        // ignores rows where fono_discado is NULL.
                        int cantidad = 0;
                        while(query_cantidad.next()){
                            cantidad = query_cantidad.getInt(1);
                        }
                        // Closing the Statement also closes its ResultSet. Doing this before any
                        // branch runs means the many continue statements below cannot leave a
                        // count statement open.
                        select_cantidad.close();
                        // cond: 1 <, 2 <=, 3 ==, 4 >, 5 >= ; logica: 1 una condicion, 2 AND, 3 OR
                        // con w != 1 solo se asigna color a fonos sin color (color_ivr = 0)
                        if (logica == 1) {
                            // Unlike the other codes, this case tests the opposite comparison and
                            // skips. With cant1 3, a count of 3 or more moves to the next phone; a
                            // count of 2 prints "Menor" and goes on to the w check.
                            if (cond1 == 1) {
                                if (cantidad >= cant1) {
                                    // continue moves straight to the next phone row. The cond1
                                    // blocks that follow could not match anyway, since cond1 has
                                    // exactly one value.
                                    continue;
                                } else {
                                    System.out.println("Menor");
                                    // This is the skip test for the w rule. With w 0: color 4 and
                                    // color_old 0 is not skipped and gets updated; color 4 and
                                    // color_old 3 is skipped; color 4 and color_old 4 is skipped.
                                    // With w 1 neither half can hold, so the update always runs.
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old != 0)) {
                                        continue;
                                    } else {
                                         // The statement has no parameters; all values are
                                         // concatenated into the text. The WHERE clause includes
                                         // color_ivr = color_old, so if the stored color changed
                                         // after this row was read, no row is touched. Every row
                                         // sharing this Rut, formato_subtel and old color is set
                                         // together.
                                         PreparedStatement updateEXP =
         conexion.prepareStatement("UPDATE fono_cob SET color_ivr="
+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         // The affected-row count is not checked; an update that matches zero rows is not an error
         // and the pass continues.
         updateEXP.executeUpdate();
         // Each UPDATE statement is closed right after it runs, so none builds up across the many
         // phones of a pass.
         updateEXP.close();
          }
          }
        }
                            // With cant1 0 this case matches only phones with no counted gestion
                            // rows in the window. With cant1 2 it matches counts 0, 1 and 2.
                            if (cond1 == 2) {
                                if (cantidad <= cant1) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
        conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
          updateEXP.executeUpdate();
          updateEXP.close();
                                    }
                                }
                            }
                            // Equality with cant1 5 matches a count of exactly 5; counts of 4 or 6
                            // leave the phone unchanged.
                            if (cond1 == 3) {
                                if (cantidad == cant1) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
           conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
           updateEXP.executeUpdate();
           updateEXP.close();
                                    }
                                }
                            }
                            // Strictly greater: with cant1 5 a count of 6 qualifies but 5 does
                            // not.
                            if (cond1 == 4) {
                                if (cantidad > cant1) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
        conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
        updateEXP.executeUpdate();
        updateEXP.close();
                                    }
                                }
                            }
                            // Greater or equal: with cant1 5 counts of 5, 6 and above qualify.
                            // This is the exact complement of the code-1 case above.
                            if (cond1 == 5) {
                                if (cantidad >= cant1) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // After the cond1 checks, continue goes to the next phone whether or
                            // not an update ran, so nothing in the AND or OR branches is evaluated
                            // for this category.
                            continue;
                        }
                        // There are 25 blocks, one for each pair of codes. Each tests "cantidad
                        // cond1 cant1" and "cantidad cond2 cant2" together. The pairs are
                        // distinct, so after an update the remaining blocks cannot match.
                        if (logica == 2) {
                            // Both conditions are strict less-than, so the lower threshold
                            // decides. With cant1 5 and cant2 3, only counts 0, 1 and 2 qualify.
                            if (cond1 == 1 && cond2 == 1) {
                                if ((cantidad < cant1) && (cantidad < cant2)) {
                                    // This is the same skip test as in the single-condition
                                    // branch. A phone with color_old 0 and w 0 falls to the
                                    // update; a phone already holding another color is skipped
                                    // unless w is 1.
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
  conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
	 updateEXP.executeUpdate();
	 updateEXP.close();
                                    }
                                }
                            }
                            // With cant1 5 and cant2 2, counts 0, 1 and 2 pass both tests. With
                            // cant2 raised to 7, cant1 decides and counts 0 to 4 pass.
                            if (cond1 == 1 && cond2 == 2) {
                                if ((cantidad < cant1) && (cantidad <= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // Only a count equal to cant2 can pass, and only if it is also below
                            // cant1. With cant1 5 and cant2 2 just a count of 2 qualifies; with
                            // cant2 5 or more nothing can.
                            if (cond1 == 1 && cond2 == 3) {
                                if ((cantidad < cant1) && (cantidad == cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            }
                            // This selects counts strictly between the two thresholds. With cant1
                            // 4 and cant2 1, counts 2 and 3 qualify; if cant2 + 1 is not below
                            // cant1, nothing does.
                            if (cond1 == 1 && cond2 == 4) {
                                if ((cantidad < cant1) && (cantidad > cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // The range includes cant2 but excludes cant1. With cant1 4 and cant2
                            // 1, counts 1, 2 and 3 qualify.
                            if (cond1 == 1 && cond2 == 5) {
                                if ((cantidad < cant1) && (cantidad >= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // With cant1 3 and cant2 5, counts 0 to 3 qualify; with cant1 6 and
                            // cant2 5, counts 0 to 4 do.
                            if (cond1 == 2 && cond2 == 1) {
                                if ((cantidad <= cant1) && (cantidad < cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // Both tests are at-most, so the smaller threshold decides. With cant1
                            // 2 and cant2 4, counts 0, 1 and 2 qualify.
                            if (cond1 == 2 && cond2 == 2) {
                                if ((cantidad <= cant1) && (cantidad <= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         updateEXP.executeUpdate();
         updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 2 && cond2 == 3) {
                                if ((cantidad <= cant1) && (cantidad == cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
      conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
      updateEXP.executeUpdate();
      updateEXP.close();
                                    }
                                }
                            }
                            // The range is above cant2 and at most cant1. With cant1 6 and cant2
                            // 2, counts 3 to 6 qualify.
                            if (cond1 == 2 && cond2 == 4) {
                                if ((cantidad <= cant1) && (cantidad > cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
    conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
    updateEXP.executeUpdate();
    updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 2 && cond2 == 5) {
                                if ((cantidad <= cant1) && (cantidad >= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
  conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
  updateEXP.executeUpdate();
  updateEXP.close();
                                    }
                                }
                            }
                            // With cant1 3 and cant2 5, only a count of 3 qualifies; with cant2 3
                            // or less the strict test fails and nothing matches.
                            if (cond1 == 3 && cond2 == 1) {
                                if ((cantidad == cant1) && (cantidad < cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 3 && cond2 == 2) {
                                if ((cantidad == cant1) && (cantidad <= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
     conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
     updateEXP.executeUpdate();
     updateEXP.close();
                                    }
                                }
                            }
                            // This matches only when cant1 equals cant2 and the count equals that
                            // shared value. With cant1 4 and cant2 5, no count can pass.
                            if (cond1 == 3 && cond2 == 3) {
                                if ((cantidad == cant1) && (cantidad == cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
        conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
        updateEXP.executeUpdate();
        updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 3 && cond2 == 4) {
                                if ((cantidad == cant1) && (cantidad > cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
           conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
           updateEXP.executeUpdate();
           updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 3 && cond2 == 5) {
                                if ((cantidad == cant1) && (cantidad >= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
     conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
     updateEXP.executeUpdate();
     updateEXP.close();
                                    }
                                }
                            }
                            // With cant1 2 and cant2 6, counts 3, 4 and 5 qualify.
                            if (cond1 == 4 && cond2 == 1) {
                                if ((cantidad > cant1) && (cantidad < cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                        PreparedStatement updateEXP =
                                          conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
                                          updateEXP.executeUpdate();
                                          updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 4 && cond2 == 2) {
                                if ((cantidad > cant1) && (cantidad <= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
    updateEXP.executeUpdate();
    updateEXP.close();
                                    }
                                }
                            }
                            // With cant1 2 and cant2 5, only a count of 5 qualifies. With cant2 at
                            // or below cant1, nothing does.
                            if (cond1 == 4 && cond2 == 3) {
                                if ((cantidad > cant1) && (cantidad == cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
    PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            // Both tests are strictly greater, so the larger threshold decides.
                            // With cant1 2 and cant2 5, only counts of 6 and above qualify.
                            if (cond1 == 4 && cond2 == 4) {
                                if ((cantidad > cant1) && (cantidad > cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
  PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 4 && cond2 == 5) {
                                if ((cantidad > cant1) && (cantidad >= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
    PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            }
                            // The range includes cant1 and excludes cant2. With cant1 2 and cant2
                            // 5, counts 2, 3 and 4 qualify.
                            if (cond1 == 5 && cond2 == 1) {
                                if ((cantidad >= cant1) && (cantidad < cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
    PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
     updateEXP.executeUpdate();
     updateEXP.close();
                                    }
                                }
                            }
                            // Both ends are inclusive. With cant1 2 and cant2 5, counts 2 to 5
                            // qualify; with cant1 above cant2, nothing does.
                            if (cond1 == 5 && cond2 == 2) {
                                if ((cantidad >= cant1) && (cantidad <= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
        PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 5 && cond2 == 3) {
                                if ((cantidad >= cant1) && (cantidad == cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
        PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            }
                            if (cond1 == 5 && cond2 == 4) {
                                if ((cantidad >= cant1) && (cantidad > cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
                                         PreparedStatement updateEXP =
         conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         updateEXP.executeUpdate();
         updateEXP.close();
                               }
                            }
                            }
                            // The larger threshold decides. With cant1 3 and cant2 1, counts of 3
                            // and above qualify.
                            if (cond1 == 5 && cond2 == 5) {
                                if ((cantidad >= cant1) && (cantidad >= cant2)) {
                                    if ((color == color_old && w != 1) ||
                                        (color != color_old && w != 1 && color_old !=
                                         0)) {
                                        continue;
                                    } else {
       PreparedStatement updateEXP = conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
       updateEXP.executeUpdate();
       updateEXP.close();
                                    }
                                }
                            }
                            // This ends the AND branch for every phone, so control never reaches
                            // the OR branch or the print below for this category.
                            continue;
                        }
                        // These 25 pairs form one else-if chain, so at most one block runs. The w
                        // test here is written as the negation of the skip test used above, so it
                        // updates exactly the phones the other branches would not skip.
                        if (logica == 3) {
                            // Either strict test is enough, so the larger threshold decides. With
                            // cant1 2 and cant2 5, counts 0 to 4 qualify.
                            if (cond1 == 1 && cond2 == 1) {
                                if ((cantidad < cant1) || (cantidad < cant2)) {
                                    // With w 0: color 4 and color_old 0 passes both parts and
                                    // updates; color 4 and color_old 3 fails the second part;
                                    // color 4 and color_old 4 fails the first. With w 1 both parts
                                    // hold whatever the colors are.
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
  PreparedStatement updateEXP =                                   conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
   updateEXP.executeUpdate();
   updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 1 && cond2 == 2) {
                                if ((cantidad < cant1) || (cantidad <= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
              PreparedStatement updateEXP =
               conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
                       updateEXP.executeUpdate();
                       updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 1 && cond2 == 3) {
                                if ((cantidad < cant1) || (cantidad == cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
          PreparedStatement updateEXP =
         conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         updateEXP.executeUpdate();
         updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 1 && cond2 == 4) {
                                // This matches counts outside a band. With cant1 2 and cant2 5,
                                // counts 0 and 1, or 6 and above, qualify; 2 to 5 leave the phone
                                // unchanged.
                                if ((cantidad < cant1) || (cantidad > cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
            PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 1 && cond2 == 5) {
                                // With cant1 2 and cant2 5, counts 0, 1 and 5 upward qualify. When
                                // cant2 is at or below cant1, every count qualifies.
                                if ((cantidad < cant1) || (cantidad >= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
         PreparedStatement updateEXP =
   conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
   updateEXP.executeUpdate();
   updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 2 && cond2 == 1) {
                                if ((cantidad <= cant1) || (cantidad < cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
  PreparedStatement updateEXP =
    conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
    updateEXP.executeUpdate();
    updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 2 && cond2 == 2) {
                                // Either at-most test is enough, so the larger threshold decides.
                                // With cant1 1 and cant2 3, counts 0 to 3 qualify.
                                if ((cantidad <= cant1) || (cantidad <= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
    PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 2 && cond2 == 3) {
                                if ((cantidad <= cant1) || (cantidad == cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
     PreparedStatement updateEXP =
      conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
      updateEXP.executeUpdate();
      updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 2 && cond2 == 4) {
                                // When cant2 is below cant1, every count qualifies. For example,
                                // with cant1 2 and cant2 1, a count of 0 passes the first test and
                                // a count of 3 passes the second.
                                if ((cantidad <= cant1) || (cantidad > cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
  PreparedStatement updateEXP =
  conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
  updateEXP.executeUpdate();
  updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 2 && cond2 == 5) {
                                if ((cantidad <= cant1) || (cantidad >= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
      PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 3 && cond2 == 1) {
                                // With cant1 7 and cant2 3, counts 0, 1, 2 and exactly 7 qualify.
                                if ((cantidad == cant1) || (cantidad < cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
         PreparedStatement updateEXP =
         conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         updateEXP.executeUpdate();
         updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 3 && cond2 == 2) {
                                if ((cantidad == cant1) || (cantidad <= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
PreparedStatement updateEXP =
    conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
     updateEXP.executeUpdate();
     updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 3 && cond2 == 3) {
                                // Only a count equal to either threshold qualifies. With cant1 0
                                // and cant2 10, counts 0 and 10 match and nothing in between does.
                                if ((cantidad == cant1) || (cantidad == cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
      PreparedStatement updateEXP =
    conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 3 && cond2 == 4) {
                                if ((cantidad == cant1) || (cantidad > cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
          PreparedStatement updateEXP =
           conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
         updateEXP.executeUpdate();
         updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 3 && cond2 == 5) {
                                if ((cantidad == cant1) || (cantidad >= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
     PreparedStatement updateEXP =
 conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
 updateEXP.executeUpdate();
 updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 4 && cond2 == 1) {
                                // With cant1 5 and cant2 2, counts 0 and 1, or 6 and above,
                                // qualify. With cant2 above cant1, every count does.
                                if ((cantidad > cant1) || (cantidad < cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
     PreparedStatement updateEXP =
      conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
      updateEXP.executeUpdate();
      updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 4 && cond2 == 2) {
                                if ((cantidad > cant1) || (cantidad <= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
   PreparedStatement updateEXP =
  conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
   updateEXP.executeUpdate();
   updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 4 && cond2 == 3) {
                                if ((cantidad > cant1) || (cantidad == cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
       PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 4 && cond2 == 4) {
                                // The smaller threshold decides. With cant1 5 and cant2 2, counts
                                // of 3 and above qualify.
                                if ((cantidad > cant1) || (cantidad > cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
  PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
updateEXP.executeUpdate();
updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 4 && cond2 == 5) {
                                if ((cantidad > cant1) || (cantidad >= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
      PreparedStatement updateEXP =
     conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
     updateEXP.executeUpdate();
     updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 5 && cond2 == 1) {
                                // With cant1 2 and cant2 5 every count qualifies, since any value
                                // is either at least 2 or below 5. With cant1 6 and cant2 3,
                                // counts 3 to 5 do not.
                                if ((cantidad >= cant1) || (cantidad < cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
PreparedStatement updateEXP =
conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
       updateEXP.executeUpdate();
       updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 5 && cond2 == 2) {
                                if ((cantidad >= cant1) || (cantidad <= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
     PreparedStatement updateEXP =
       conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
       updateEXP.executeUpdate();
       updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 5 && cond2 == 3) {
                                if ((cantidad >= cant1) || (cantidad == cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
       PreparedStatement updateEXP =
       conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
       updateEXP.executeUpdate();
       updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 5 && cond2 == 4) {
                                if ((cantidad >= cant1) || (cantidad > cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
    PreparedStatement updateEXP =
        conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
    updateEXP.executeUpdate();
    updateEXP.close();
                                    }
                                }
                            } else if (cond1 == 5 && cond2 == 5) {
                                // The smaller threshold decides. With cant1 4 and cant2 1, any
                                // count of 1 or more qualifies.
                                if ((cantidad >= cant1) || (cantidad >= cant2)) {
                                    if ((color != color_old || w == 1) &&
                                        (color == color_old || w == 1 || color_old == 0)) {
                                         PreparedStatement updateEXP =
        conexion.prepareStatement("UPDATE fono_cob SET color_ivr="+color+"  WHERE formato_subtel = "+fono+" AND Rut ="+rut+" AND color_ivr = "+color_old);
        updateEXP.executeUpdate();
        updateEXP.close();
                                    }
                                }
                            }
                            // Since i starts at 0 for each phone and is printed before any other
                            // increment, this prints 0 once per phone in an OR category, whether
                            // or not an update ran.
                            System.out.println(i++);
                        }
                    }
                    // Closes this person's phone Statement and its ResultSet before the next Rut
                    // opens a new one.
                    select_fono.close();
                }
                // Closed only after every Persona row has been walked for this category; the next
                // category opens a fresh one.
                select_rut.close();
            }
            // Runs once, after the last category row, and closes the category ResultSet along with
            // the Statement.
            select_categoria.close();
            time_end = System.currentTimeMillis();
            // The elapsed time in milliseconds covers every category pass, every print and every
            // update, but not the driver load or connection setup.
            long tiempo = time_end - time_start;
            // This logging step runs only if the whole pass completed. Values are bound through
            // placeholders rather than concatenated, unlike the statements in the loops.
            String query =
                "INSERT INTO mensajes (mensaje,tiempo_ejecucion) VALUES (?,?)";
            PreparedStatement preparedStmt = conexion.prepareStatement(query);
            // The message is a fixed text. The same text is written after every successful run,
            // whatever number of phones changed.
            preparedStmt.setString(1, "Proceso  de Actualizacion de IVR Terminado");
            preparedStmt.setLong(2, tiempo);
            preparedStmt.execute();
            preparedStmt.close();
            // Removes the SIS_Procesos row matching proceso. Since this runs last, that row stays
            // in place if any step before it threw.
            String query_delete =
                "DELETE FROM SIS_Procesos WHERE numero = ?";

            PreparedStatement preparedStmt1 =
                conexion.prepareStatement(query_delete);
            // proceso is the value from the last category row read, or 0 if there were none. A
            // numero with no matching row deletes nothing and raises no error.
            preparedStmt1.setInt(1, proceso);
            preparedStmt1.execute();
            preparedStmt1.close();
        // The connection is closed here on success, and in the catch below on an error.
        conexion.close();
        }
        catch (ClassNotFoundException | SQLException e) {
            // Any SQLException in the whole run lands here, not only a failed connection. In that
            // case no mensajes row is written, the SIS_Procesos row is kept, and colors already
            // updated stay in place. The connection is closed and the error is thrown on, so the
            // run ends as failed.
            System.out.println("No se puede conectar");
            // The close has its own try so that a failure while closing cannot replace the
            // exception being handled. conexion is still null if the driver load or connect call
            // itself failed.
            try {
                if (conexion != null) {
                    conexion.close();
                }
            } catch (SQLException cierre) {
                // Attaching the close failure as suppressed keeps both errors in the stack trace,
                // with the original error as the main one.
                e.addSuppressed(cierre);
            }
            // IllegalStateException is unchecked, so main needs no throws clause. The original
            // exception is passed as the cause, so its message and SQL state stay available.
            throw new IllegalStateException("No se puede conectar", e);
        }
    }
}
