/*
 * Gives the NFC and health tests a common start state and test data: reset sets the NFC feature
 * flag, empties the static stores and singletons, and registers the NFC endpoints on the shared
 * stub server, while felicaTag and scaleRecord build the inputs that TagRegistry and the reader
 * consume.
 */
package jp.co.rallaza.jpokusuri.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.os.Bundle;

import com.google.android.gms.fitness.HistoryClient;
import com.sony.nfc.TagRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.NfcController;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.NfcHealthcareReader;
import stubserver.NfcEndpoints;
import stubserver.StubServer;

/** Shared set-up of the NFC tests: fresh singletons and stores, the NFC feature, FeliCa tags. */
final class NfcTestSupport {
    static final int NFC_F = 4; // android.nfc.tech.TagTechnology.NFC_F

    static void reset(boolean nfc) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
        // Setting the static instance fields to null leaves no NfcController or
        // NfcHealthcareReader from an earlier test.
        ReflectionHelpers.setStaticField(NfcController.class, "mNfcController", null);
        ReflectionHelpers.setStaticField(NfcHealthcareReader.class, "mNfcHealthcareReader", null);
        TagRegistry.clear();
        HistoryClient.clear();
        NfcEndpoints.RECORDS.clear();
        // Registered on every reset against StubServer.get(), the instance all tests share, after
        // RECORDS is emptied.
        NfcEndpoints.register(StubServer.get());
    }

    /** A FeliCa tag with the given id, as the NFC service hands it over. */
    static Tag felicaTag(byte... id) {
        // Tag.createMockTag is a hidden API, so it is called by reflection: one technology, NFC_F,
        // with an empty extras Bundle for it, and 0L as the last argument.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[] {NFC_F}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    /** A WT-B100 record: year, month, day, hour, minute, second, weight, fat, muscle, bone, pulse, fat%, water%, muscle mass. */
    static int[] scaleRecord(int day, int weight, int pulse) {
        // Every record is stamped 2024-05-day 07:30:00; for example, scaleRecord(1, 655, 70) is
        // May 1 with weight 655 and pulse 70, and the other values are fixed.
        return new int[] {2024, 5, day, 7, 30, 0, weight, 200, 300, 30, pulse, 20, 55, 40};
    }
}
