/*
 * Binds the sharing screen layout to typed view references. inflate builds the view tree from the
 * layout resource and hands it to bind, which finds eighteen required children by id and keeps
 * them, together with the root ScrollView, as final fields. Missing views are handled by a labeled
 * block. Each lookup first stores its id in one shared variable, so a single throw after the block
 * can report whichever lookup failed. The constructor is private, so instances come only from
 * bind.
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
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** ViewBinding für activity_teilen.xml. */
public final class ActivityTeilenBinding implements ViewBinding {
  /**
   * This is the same ScrollView object as wurzel, which getRoot() returns.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton abbrechen;

  @NonNull
  public final MaterialButton analysieren;

  @NonNull
  public final ChipGroup bereiche;

  @NonNull
  public final TextInputEditText beschreibung;

  @NonNull
  public final LinearLayout bilderZeile;

  @NonNull
  public final LinearLayout kiBlock;

  @NonNull
  public final LinearLayout kiInhalt;

  @NonNull
  public final MaterialButton kiKopf;

  @NonNull
  public final TextView labelHinweis;

  @NonNull
  public final ChipGroup labels;

  @NonNull
  public final TextView ladehinweis;

  @NonNull
  public final ChipGroup profile;

  @NonNull
  public final MaterialAutoCompleteTextView repo;

  @NonNull
  public final MaterialButton senden;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextInputEditText titel;

  @NonNull
  public final TextInputLayout titelFeld;

  @NonNull
  public final LinearLayout vorschau;

  @NonNull
  public final ScrollView wurzel;

  /**
   * Only bind calls this, after confirming that every view argument is non-null.
   */
  private ActivityTeilenBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton abbrechen, @NonNull MaterialButton analysieren,
      @NonNull ChipGroup bereiche, @NonNull TextInputEditText beschreibung,
      @NonNull LinearLayout bilderZeile, @NonNull LinearLayout kiBlock,
      @NonNull LinearLayout kiInhalt, @NonNull MaterialButton kiKopf,
      @NonNull TextView labelHinweis, @NonNull ChipGroup labels,
      @NonNull TextView ladehinweis, @NonNull ChipGroup profile,
      @NonNull MaterialAutoCompleteTextView repo, @NonNull MaterialButton senden,
      @NonNull TextView status, @NonNull TextInputEditText titel,
      @NonNull TextInputLayout titelFeld, @NonNull LinearLayout vorschau,
      @NonNull ScrollView wurzel) {
    this.rootView = rootView;
    this.abbrechen = abbrechen;
    this.analysieren = analysieren;
    this.bereiche = bereiche;
    this.beschreibung = beschreibung;
    this.bilderZeile = bilderZeile;
    this.kiBlock = kiBlock;
    this.kiInhalt = kiInhalt;
    this.kiKopf = kiKopf;
    this.labelHinweis = labelHinweis;
    this.labels = labels;
    this.ladehinweis = ladehinweis;
    this.profile = profile;
    this.repo = repo;
    this.senden = senden;
    this.status = status;
    this.titel = titel;
    this.titelFeld = titelFeld;
    this.vorschau = vorschau;
    this.wurzel = wurzel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTeilenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTeilenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When requested, the view is added to parent
    // just below, and the parent otherwise only supplies layout params.
    View view = inflater.inflate(R.layout.activity_teilen, parent, false);
    // attachToParent set to true requires a non-null parent, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityTeilenBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that was not
    // found, and the throw below relies on that.
    int id;
    // Breaking out of this labeled block is the only way to reach the throw, because a successful
    // run returns from inside it.
    missingId: {
      id = R.id.abbrechen;
      // Lookups run in a fixed order from abbrechen to vorschau, so when several views are absent
      // only the first is reported.
      MaterialButton abbrechen = ViewBindings.findChildViewById(rootView, id);
      if (abbrechen == null) {
        break missingId;
      }

      id = R.id.analysieren;
      MaterialButton analysieren = ViewBindings.findChildViewById(rootView, id);
      if (analysieren == null) {
        break missingId;
      }

      id = R.id.bereiche;
      ChipGroup bereiche = ViewBindings.findChildViewById(rootView, id);
      if (bereiche == null) {
        break missingId;
      }

      id = R.id.beschreibung;
      TextInputEditText beschreibung = ViewBindings.findChildViewById(rootView, id);
      if (beschreibung == null) {
        break missingId;
      }

      id = R.id.bilderZeile;
      LinearLayout bilderZeile = ViewBindings.findChildViewById(rootView, id);
      if (bilderZeile == null) {
        break missingId;
      }

      id = R.id.kiBlock;
      LinearLayout kiBlock = ViewBindings.findChildViewById(rootView, id);
      if (kiBlock == null) {
        break missingId;
      }

      id = R.id.kiInhalt;
      LinearLayout kiInhalt = ViewBindings.findChildViewById(rootView, id);
      if (kiInhalt == null) {
        break missingId;
      }

      id = R.id.kiKopf;
      MaterialButton kiKopf = ViewBindings.findChildViewById(rootView, id);
      if (kiKopf == null) {
        break missingId;
      }

      id = R.id.labelHinweis;
      TextView labelHinweis = ViewBindings.findChildViewById(rootView, id);
      if (labelHinweis == null) {
        break missingId;
      }

      id = R.id.labels;
      ChipGroup labels = ViewBindings.findChildViewById(rootView, id);
      if (labels == null) {
        break missingId;
      }

      id = R.id.ladehinweis;
      TextView ladehinweis = ViewBindings.findChildViewById(rootView, id);
      if (ladehinweis == null) {
        break missingId;
      }

      id = R.id.profile;
      ChipGroup profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.repo;
      MaterialAutoCompleteTextView repo = ViewBindings.findChildViewById(rootView, id);
      if (repo == null) {
        break missingId;
      }

      id = R.id.senden;
      MaterialButton senden = ViewBindings.findChildViewById(rootView, id);
      if (senden == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.titel;
      TextInputEditText titel = ViewBindings.findChildViewById(rootView, id);
      if (titel == null) {
        break missingId;
      }

      id = R.id.titelFeld;
      TextInputLayout titelFeld = ViewBindings.findChildViewById(rootView, id);
      if (titelFeld == null) {
        break missingId;
      }

      id = R.id.vorschau;
      LinearLayout vorschau = ViewBindings.findChildViewById(rootView, id);
      if (vorschau == null) {
        break missingId;
      }

      // The root is cast without a lookup. Any other root type throws ClassCastException, but only
      // after all eighteen lookups have succeeded.
      ScrollView wurzel = (ScrollView) rootView;

      // The root is passed twice, as the private root and as wurzel.
      return new ActivityTeilenBinding(wurzel, abbrechen, analysieren, bereiche,
          beschreibung, bilderZeile, kiBlock, kiInhalt, kiKopf, labelHinweis, labels, ladehinweis,
          profile, repo, senden, status, titel, titelFeld, vorschau, wurzel);
    }
    // This local String may share its name with the label because labels and variables live in
    // separate namespaces. For example, if kiBlock is absent, id still equals R.id.kiBlock, and
    // the message ends with that view's resource name, package:id/kiBlock.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type matches the one the settings binding throws, so callers can handle a
    // missing view the same way on both screens.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
