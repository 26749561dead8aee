package app.pelrivel.android;

/** R-Konstanten, sonst von Android-Gradle-Plugin erzeugt. */
public final class R {

    private R() { }

    public static final class layout {
        private layout() { }
        public static int activity_einstellungen = 0x7f0b001c;
        public static int activity_teilen = 0x7f0b001d;
    }

    public static final class xml {
        private xml() { }
        public static int data_extraction_rules = 0x7f120000;
    }

    public static final class style {
        private style() { }
        public static int Theme_PelrivelIssue = 0x7f100274;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class color {
        private color() { }
        public static int akzent = 0x7f05001b;
        public static int hintergrund = 0x7f050060;
    }

    public static final class drawable {
        private drawable() { }
        public static int ic_auf = 0x7f070087;
        public static int ic_launcher_foreground = 0x7f070091;
        public static int ic_zu = 0x7f07009a;
    }

    public static final class dimen {
        private dimen() { }
        public static int vorschau_hoehe = 0x7f060323;
    }

    public static final class id {
        private id() { }
        public static int abbrechen = 0x7f08000e;
        public static int analyseStatus = 0x7f08004d;
        public static int analysieren = 0x7f08004e;
        public static int angemeldet = 0x7f08004f;
        public static int anmelden = 0x7f080052;
        public static int bereiche = 0x7f080060;
        public static int beschreibung = 0x7f080061;
        public static int bilderZeile = 0x7f080063;
        public static int kiBlock = 0x7f0800ef;
        public static int kiInhalt = 0x7f0800f0;
        public static int kiKopf = 0x7f0800f1;
        public static int labelHinweis = 0x7f0800f2;
        public static int labels = 0x7f0800f4;
        public static int ladehinweis = 0x7f0800f5;
        public static int profile = 0x7f080170;
        public static int repo = 0x7f080176;
        public static int senden = 0x7f080196;
        public static int server = 0x7f080197;
        public static int status = 0x7f0801b9;
        public static int titel = 0x7f0801de;
        public static int titelFeld = 0x7f0801df;
        public static int token = 0x7f0801e4;
        public static int vorschau = 0x7f080201;
        public static int wurzel = 0x7f080209;
        public static int zugangAendern = 0x7f08020c;
        public static int zugangsfelder = 0x7f08020d;
    }

    public static final class string {
        private string() { }
        public static int analyse_aus = 0x7f0f001b;
        public static int analyse_mit_bild = 0x7f0f001c;
        public static int analyse_ohne_bild = 0x7f0f001d;
        public static int app_name = 0x7f0f001f;
        public static int beschreibung_ki_aufklappen = 0x7f0f0021;
        public static int beschriftung_bereiche = 0x7f0f0022;
        public static int beschriftung_beschreibung = 0x7f0f0023;
        public static int beschriftung_bilder = 0x7f0f0024;
        public static int beschriftung_labels = 0x7f0f0025;
        public static int beschriftung_profil = 0x7f0f0026;
        public static int beschriftung_repo = 0x7f0f0027;
        public static int beschriftung_server = 0x7f0f0028;
        public static int beschriftung_titel = 0x7f0f0029;
        public static int beschriftung_token = 0x7f0f002a;
        public static int einleitung = 0x7f0f003c;
        public static int erfolg = 0x7f0f003d;
        public static int fehler_felder_leer = 0x7f0f0043;
        public static int fehler_kein_repo = 0x7f0f0044;
        public static int fehler_kein_titel = 0x7f0f0045;
        public static int fehler_keine_vorschlaege = 0x7f0f0046;
        public static int fehler_unbekannt = 0x7f0f0047;
        public static int hinweis_bereiche = 0x7f0f0049;
        public static int hinweis_bereiche_ki = 0x7f0f004a;
        public static int hinweis_erst_einrichten = 0x7f0f004b;
        public static int hinweis_teilen = 0x7f0f004c;
        public static int knopf_abbrechen = 0x7f0f004f;
        public static int knopf_analysieren = 0x7f0f0050;
        public static int knopf_anlegen = 0x7f0f0051;
        public static int knopf_anmelden = 0x7f0f0052;
        public static int knopf_ki_hilfe = 0x7f0f0053;
        public static int knopf_zugang_aendern = 0x7f0f0054;
        public static int labels_fehler = 0x7f0f0055;
        public static int labels_keine = 0x7f0f0056;
        public static int labels_laden = 0x7f0f0057;
        public static int labels_unbekannt = 0x7f0f0058;
        public static int status_analyse = 0x7f0f00c8;
        public static int status_angemeldet = 0x7f0f00c9;
        public static int status_bilder_laden = 0x7f0f00cb;
        public static int status_pruefe = 0x7f0f00cc;
        public static int status_sende = 0x7f0f00cd;
        public static int status_verbunden = 0x7f0f00ce;
        public static int titel_neues_issue = 0x7f0f00cf;
        public static int titel_vorschlaege = 0x7f0f00d0;
        public static int warnung_labels = 0x7f0f00d1;
    }
}
