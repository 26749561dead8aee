/*
 * Binds the settings screen layout to typed view references. inflate turns the layout resource
 * into a view tree and passes it to bind, which looks up each required child by id and stops with
 * a NullPointerException at the first one that is absent. The result holds the root ScrollView and
 * nine child views as final fields, so callers reach them without further lookups. Instances come
 * only from inflate or bind, because the constructor is private.
 */
package app.pelrivel.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.pelrivel.android.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

/** ViewBinding für activity_einstellungen.xml. */
public final class ActivityEinstellungenBinding implements ViewBinding {
    /**
     * This is the same ScrollView object as wurzel, since bind passes the root for both, so
     * getRoot() and wurzel are interchangeable.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView analyseStatus;

    @NonNull
    public final LinearLayout angemeldet;

    @NonNull
    public final MaterialButton anmelden;

    @NonNull
    public final ChipGroup bereiche;

    /**
     * Each view field keeps exactly the object bind found, and the binding holds no other state.
     */
    @NonNull
    public final TextInputEditText server;

    @NonNull
    public final TextView status;

    @NonNull
    public final TextInputEditText token;

    @NonNull
    public final ScrollView wurzel;

    @NonNull
    public final MaterialButton zugangAendern;

    @NonNull
    public final LinearLayout zugangsfelder;

    /**
     * Private, so every instance goes through bind, which has already checked that none of these
     * arguments is null.
     */
    private ActivityEinstellungenBinding(@NonNull ScrollView rootView,
            @NonNull TextView analyseStatus, @NonNull LinearLayout angemeldet,
            @NonNull MaterialButton anmelden, @NonNull ChipGroup bereiche,
            @NonNull TextInputEditText server, @NonNull TextView status,
            @NonNull TextInputEditText token, @NonNull ScrollView wurzel,
            @NonNull MaterialButton zugangAendern, @NonNull LinearLayout zugangsfelder) {
        this.rootView = rootView;
        this.analyseStatus = analyseStatus;
        this.angemeldet = angemeldet;
        this.anmelden = anmelden;
        this.bereiche = bereiche;
        this.server = server;
        this.status = status;
        this.token = token;
        this.wurzel = wurzel;
        this.zugangAendern = zugangAendern;
        this.zugangsfelder = zugangsfelder;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEinstellungenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEinstellungenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always false in this call, and attaching happens afterwards instead.
        // The parent, if given, still supplies the root's layout params during inflation.
        View view = inflater.inflate(R.layout.activity_einstellungen, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivityEinstellungenBinding bind(@NonNull View rootView) {
        // Lookups run in a fixed order, from analyseStatus to zugangsfelder, and the first absent
        // id ends bind. For example, a layout lacking both server and token reports only server.
        int analyseStatusId = R.id.analyseStatus;
        TextView analyseStatus = ViewBindings.findChildViewById(rootView, analyseStatusId);
        if (analyseStatus == null) {
            // The message uses the full resource name from getResourceName, in the form
            // package:id/entry, so it shows which view the layout lacks.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(analyseStatusId));
        }
        int angemeldetId = R.id.angemeldet;
        LinearLayout angemeldet = ViewBindings.findChildViewById(rootView, angemeldetId);
        if (angemeldet == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(angemeldetId));
        }
        int anmeldenId = R.id.anmelden;
        MaterialButton anmelden = ViewBindings.findChildViewById(rootView, anmeldenId);
        if (anmelden == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(anmeldenId));
        }
        int bereicheId = R.id.bereiche;
        ChipGroup bereiche = ViewBindings.findChildViewById(rootView, bereicheId);
        if (bereiche == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(bereicheId));
        }
        int serverId = R.id.server;
        TextInputEditText server = ViewBindings.findChildViewById(rootView, serverId);
        if (server == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(serverId));
        }
        int statusId = R.id.status;
        TextView status = ViewBindings.findChildViewById(rootView, statusId);
        if (status == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(statusId));
        }
        int tokenId = R.id.token;
        TextInputEditText token = ViewBindings.findChildViewById(rootView, tokenId);
        if (token == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(tokenId));
        }
        // The root needs no lookup and is cast directly. A root of another type throws
        // ClassCastException, but only after the seven lookups above have succeeded.
        ScrollView wurzel = (ScrollView) rootView;
        int zugangAendernId = R.id.zugangAendern;
        MaterialButton zugangAendern = ViewBindings.findChildViewById(rootView, zugangAendernId);
        if (zugangAendern == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(zugangAendernId));
        }
        int zugangsfelderId = R.id.zugangsfelder;
        LinearLayout zugangsfelder = ViewBindings.findChildViewById(rootView, zugangsfelderId);
        if (zugangsfelder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(zugangsfelderId));
        }
        // rootView and wurzel receive the same object.
        return new ActivityEinstellungenBinding(wurzel, analyseStatus, angemeldet,
                anmelden, bereiche, server, status, token, wurzel,
                zugangAendern, zugangsfelder);
    }
}
