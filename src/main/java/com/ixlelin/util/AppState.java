/*
 * Process-wide static holders for the current Personnel and a Panier list; both start null.
 */
package com.ixlelin.util;

import com.ixlelin.model.Panier;
import com.ixlelin.model.Personnel;

import java.util.List;

public class AppState {
    public static Personnel currentPersonnel;
    public static List<Panier> paniers;
}
