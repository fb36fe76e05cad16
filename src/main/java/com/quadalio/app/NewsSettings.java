/*
 * Keeps the user's news country and per-country source choices in a private SharedPreferences
 * file, and works out a country when none was chosen. country() prefers the stored choice and
 * otherwise falls back to detection, which tries the mobile network's country, then the first
 * configured locale's country, then Finland. sources() starts from the sources a country offers
 * and trims them to the stored names, while save() writes the country, the world list and each
 * country's list in one batch.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Stored country and news source choices, with country detection. */
final class NewsSettings {
    private final Context context;
    private final SharedPreferences preferences;

    NewsSettings(Context context) {
        // The application context is kept so this long-lived object does not hold on to whichever
        // activity or service created it.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("news_settings", Context.MODE_PRIVATE);
    }

    NewsBrief.Country manualCountry() {
        // An unset preference reads as the empty string; country() falls back to detection
        // whenever this returns null.
        return NewsBrief.Country.forCode(preferences.getString("country", ""));
    }

    NewsBrief.Country country() {
        NewsBrief.Country manual = manualCountry();
        return manual == null ? detectedCountry() : manual;
    }

    NewsBrief.Country detectedCountry() {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        // An empty locale list yields an empty code, which leaves the decision to the network
        // signal or the Finland default.
        String localeCountry = locales.isEmpty() ? "" : locales.get(0).getCountry();
        return countryForSignals(networkCountry(), localeCountry);
    }

    /**
     * Preference order is a recognised network code, then a recognised locale code, then FINLAND,
     * so the result is never null.
     */
    static NewsBrief.Country countryForSignals(String networkCountry, String localeCountry) {
        NewsBrief.Country fromNetwork = NewsBrief.Country.forCode(networkCountry);
        if (fromNetwork != null) return fromNetwork;
        NewsBrief.Country fromLocale = NewsBrief.Country.forCode(localeCountry);
        return fromLocale == null ? NewsBrief.Country.FINLAND : fromLocale;
    }

    private String networkCountry() {
        // API 33 and later are checked for the radio-access telephony feature, older releases for
        // plain telephony; without it no network country is read.
        String feature = Build.VERSION.SDK_INT >= 33
                ? PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS
                : PackageManager.FEATURE_TELEPHONY;
        if (!context.getPackageManager().hasSystemFeature(feature)) return "";
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        if (telephony == null) return "";
        // A missing permission or an unsupported telephony call both give an empty code instead of
        // failing detection.
        try { return telephony.getNetworkCountryIso(); }
        catch (SecurityException | UnsupportedOperationException ignored) { return ""; }
    }

    EnumSet<NewsBrief.Source> sources(NewsBrief.Country country) {
        EnumSet<NewsBrief.Source> available = NewsBrief.Source.forCountry(country);
        // Null means nothing was ever saved for this country, which differs from a saved empty set
        // that removes every source.
        Set<String> stored = preferences.getStringSet(sourceKey(country), null);
        if (stored != null) {
            // A source stays if its own name was stored; DW_WORLD also stays when the set holds
            // LE_MONDE, and RFI_FRANCE when it holds LE_MONDE_FRANCE.
            available.removeIf(source -> !stored.contains(source.name())
                    && !(source == NewsBrief.Source.DW_WORLD && stored.contains("LE_MONDE"))
                    && !(source == NewsBrief.Source.RFI_FRANCE && stored.contains("LE_MONDE_FRANCE")));
        } else if (country == NewsBrief.Country.FINLAND) {
            // Unsaved Finland starts with YLE alone, while other unsaved countries keep every
            // source they offer.
            available = EnumSet.of(NewsBrief.Source.YLE);
        }
        return available;
    }

    void save(NewsBrief.Country country, Map<NewsBrief.Country, EnumSet<NewsBrief.Source>> countrySources,
            EnumSet<NewsBrief.Source> worldSources) {
        // All keys go through one editor so a single apply() writes them together; a null country
        // is stored as the empty string, the same value an unset preference reads as.
        SharedPreferences.Editor editor = preferences.edit()
                .putString("country", country == null ? "" : country.code)
                .putStringSet(sourceKey(null), sourceNames(worldSources));
        // Countries absent from the map keep whatever list was saved for them before.
        for (Map.Entry<NewsBrief.Country, EnumSet<NewsBrief.Source>> entry : countrySources.entrySet()) {
            editor.putStringSet(sourceKey(entry.getKey()), sourceNames(entry.getValue()));
        }
        editor.apply();
    }

    private static Set<String> sourceNames(EnumSet<NewsBrief.Source> sources) {
        Set<String> names = new LinkedHashSet<>();
        // Enum names are what sources() later matches, so renaming a Source constant drops it from
        // saved choices.
        for (NewsBrief.Source source : sources) names.add(source.name());
        return names;
    }

    private static String sourceKey(NewsBrief.Country country) {
        // A null country addresses the world list, stored under sources_world.
        return "sources_" + (country == null ? "world" : country.code);
    }
}
