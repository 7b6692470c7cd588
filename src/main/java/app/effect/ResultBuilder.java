/*
 * A multipurpose builder whose three untyped fields, values, previousIndex and state, are read
 * differently by each method, so each constructor sets up only one use. The int constructor
 * prepares put and buildMap to collect key/value pairs into a frozen map. The Strategy constructor
 * prepares split. The same fields also serve as a cursor lookup over a SparseArray, an
 * activity-result launch path, and a seek search over 188-byte packets. Calling a method on an
 * instance built for another use fails with a ClassCastException when its casts run.
 */
package app.effect;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.internal.ads.Jv;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.broadcast.BuildVersion;
import app.broadcast.ParsableBytes;
import app.broadcast.TimeAdjuster;
import collect.ArrayFrozenMap;
import collect.DuplicateKey;
import collect.FrozenMap;
import collect.Hashing;
import compat.PlatformChecks;
import extractor.SeekResult;
import extractor.SeekSearcher;
import extractor.SeekableInput;
import launch.ActivityStarter;
import launch.PermissionRequester;
import model.ValueRecord;
import strings.StringUtil;
import text.Strategy;
import tasks.DeferredResult;
import text.SplitIterator;
import text.TextMatcher;
import transport.PacketReader;

/**
 * Holds a value, an index and a state object that several builder-style operations share.
 */
public class ResultBuilder implements SeekSearcher {
    public Object values;
    public int previousIndex;
    public Object state;

    /**
     * Stores previousType as the index, primaryKey as state and permission as values;
     * resultDescription is not stored.
     */
    public ResultBuilder(int previousType, String primaryKey, ArrayList permission, ArrayList resultDescription) {
        this.previousIndex = previousType;
        this.state = primaryKey;
        this.values = permission;
    }

    /**
     * Leaves previousIndex at Integer.MAX_VALUE, which is passed to the SplitIterator through this
     * instance.
     */
    public ResultBuilder(Strategy separatorPattern) {
        this.state = separatorPattern;
        this.values = TextMatcher.defaultMatcher;
        this.previousIndex = Integer.MAX_VALUE;
    }

    /**
     * Requires values to hold a String and state a non-null Long; a null state throws a
     * NullPointerException while unboxing.
     */
    public ValueRecord build() {
        if (!"".isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(""));
        }
        String text = (String) this.values;
        long longValue = (Long) this.state;
        return new ValueRecord(this.previousIndex, longValue, text);
    }

    /**
     * Allocates two slots per expected pair, keys at even indexes and values at odd ones;
     * previousIndex counts the pairs stored so far.
     */
    public ResultBuilder(int initialCapacity) {
        this.values = new Object[initialCapacity * 2];
        this.previousIndex = 0;
    }

    /**
     * Returns a newly-created map based on the collected key/value pairs.
     */
    public FrozenMap buildMap() {
        // A duplicate key already recorded in state is rethrown before any table is built.
        DuplicateKey duplicate = (DuplicateKey) state;
        if (duplicate != null) {
            throw duplicate.toException();
        }
        int size = previousIndex;
        Object[] keyValuePairs = (Object[]) values;
        ArrayFrozenMap ret;
        // With one pair no hash table is made (null is passed), and with none the shared empty map
        // is returned.
        switch (size) {
            case 0:
                ret = ArrayFrozenMap.EMPTY;
                break;
            case 1:
                Objects.requireNonNull(keyValuePairs[0]);
                Objects.requireNonNull(keyValuePairs[1]);
                ret = new ArrayFrozenMap(null, keyValuePairs, 1);
                break;
            default:
                // Checks that the pair count fits in the array, whose length holds two slots per
                // pair.
                Preconditions.checkPositionIndex(size, keyValuePairs.length >> 1);
                Object table =
                        ArrayFrozenMap.createTable(keyValuePairs, size, Hashing.tableSize(size), 0);

                // An Object[] result carries the table, a smaller pair count and a possible
                // DuplicateKey. For example, 3 pairs with one repeated key give a count of 2, and
                // the array is trimmed to 4 slots.
                if (table instanceof Object[]) {
                    Object[] componentsInTable = (Object[]) table;
                    state = (DuplicateKey) componentsInTable[2];
                    table = componentsInTable[0];
                    size = (Integer) componentsInTable[1];
                    keyValuePairs = Arrays.copyOf(keyValuePairs, size * 2);
                }

                ret = new ArrayFrozenMap(table, keyValuePairs, size);
                break;
        }

        // Repeats the check because createTable may have just stored a DuplicateKey in state.
        duplicate = (DuplicateKey) state;
        if (duplicate != null) {
            throw duplicate.toException();
        }
        return ret;
    }

    /** Moves the cached index to the entry whose key range covers the given position. */
    public Object findValue(int position) {
        SparseArray array = (SparseArray) values;
        if (previousIndex == -1) {
            previousIndex = 0;
        }
        while (previousIndex > 0 && position < array.keyAt(previousIndex)) {
            previousIndex--;
        }
        while (previousIndex < array.size() - 1 && position >= array.keyAt(previousIndex + 1)) {
            previousIndex++;
        }
        return array.valueAt(previousIndex);
    }

    public void launch(androidx.activity.result.f_2 input) {
        // Here state is the registry, values the key added to its list, and previousIndex the
        // request code used by every branch.
        androidx.activity.result.e_2 registry = (androidx.activity.result.e_2) state;
        registry.e.add((String) values);
        int permissionIndex = previousIndex;
        androidx.activity.a_2 componentRegistry = (androidx.activity.a_2) registry;
        androidx.activity.c activity = componentRegistry.i;
        Intent intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        // Gives the extras the activity's class loader when they have none, so parcelable extras
        // can be read back.
        if ((intent.getExtras() != null) && (intent.getExtras().getClassLoader() == null)) {
            intent.setExtrasClassLoader(activity.getClassLoader());
        }
        Bundle option = null;
        // The options bundle is taken out of the intent and passed separately to the start call.
        if (intent.hasExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE")) {
            option = intent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
            intent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
        }

        if ("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            String[] permissions2 = permissions == null ? new String[0] : permissions;
            HashSet hashSet = new HashSet();
            // Empty entries throw. POST_NOTIFICATIONS is marked for removal where PlatformChecks
            // reports no support for it.
            for (int i = 0; i < permissions2.length; i++) {
                if (TextUtils.isEmpty(permissions2[i])) {
                    throw new IllegalArgumentException(StringUtil.concat(new StringBuilder("Permission request for permissions "),
                            Arrays.toString(permissions2), " must not contain null or empty values"));
                } else if (!PlatformChecks.supportsPostNotifications() && TextUtils.equals(permissions2[i], "android.permission.POST_NOTIFICATIONS")) {
                    hashSet.add(i);
                }
            }
            int size = hashSet.size();
            String[] permissions3 = size > 0 ? new String[permissions2.length - size] : permissions2;
            if (size > 0) {
                // If every permission was removed, nothing is requested. Otherwise the kept ones
                // are copied in order, so ["A", POST_NOTIFICATIONS] becomes ["A"].
                if (size == permissions2.length) {
                    return;
                }
                int i2 = 0;
                for (int i3 = 0; i3 < permissions2.length; i3++) {
                    if (!hashSet.contains(i3)) {
                        permissions3[i2] = permissions2[i3];
                        i2++;
                    }
                }
            }
            PermissionRequester.requestPermissions(activity, permissions3, permissionIndex);
        } else if ("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST".equals(intent.getAction())) {
            androidx.activity.result.f_2 intentSenderRequest = (androidx.activity.result.f_2) intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
            try {
                ActivityStarter.startIntentSenderForResult(activity, intentSenderRequest.r, permissionIndex, intentSenderRequest.s, intentSenderRequest.t, intentSenderRequest.u, 0, option);
            } catch (IntentSender.SendIntentException e) {
                // A send failure is posted to the main looper as a DeferredResult carrying the
                // request code and exception, not thrown to the caller.
                new Handler(Looper.getMainLooper()).post(new DeferredResult(permissionIndex, 2, componentRegistry, e));
            }
        } else {
            ActivityStarter.startActivityForResult(activity, intent, permissionIndex, option);
        }
    }

    public ResultBuilder put(Object key, Object value) {
        // Slots needed after this pair: with 2 pairs stored, the new pair goes to slots 4 and 5,
        // so the array needs length 6.
        int newSize = (previousIndex + 1) << 1;
        Object[] keyValuePairs = (Object[]) values;
        if (newSize > keyValuePairs.length) {
            // The array is grown before the null checks, so a rejected entry can still leave a
            // larger array.
            values = Arrays.copyOf(keyValuePairs, Jv.d(keyValuePairs.length, newSize));
        }

        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }

        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }

        Object[] kvPairs = (Object[]) values;
        int pairCount = previousIndex;

        kvPairs[pairCount << 1] = key;
        kvPairs[(pairCount << 1) + 1] = value;
        previousIndex = pairCount + 1;

        return this;
    }

    /** Splits the input using the stored strategy. */
    public List<String> split(CharSequence sequence) {
        // Needs the Strategy constructor; the iterator also receives this instance, so
        // previousIndex and values affect the split.
        Objects.requireNonNull(sequence);
        Strategy strategy = (Strategy) state;
        Objects.requireNonNull(strategy);
        SplitIterator iterator = new SplitIterator(strategy, this, sequence);
        List<String> result = new ArrayList<>();
        while (iterator.hasNext()) {
            result.add((String) iterator.next());
        }
        return Collections.unmodifiableList(result);
    }

    /** Scans the peeked transport packets for the timestamps around the target position. */
    @Override
    public SeekResult findSeekPoint(SeekableInput input, long targetSamplePosition) {
        long pos = input.getPosition();
        // Peeks at most 112800 bytes (600 packets of 188) from the current position without
        // consuming input.
        int bytesToSearch = (int) Math.min(112800, input.getLength() - pos);
        ParsableBytes packetBuffer = (ParsableBytes) state;
        packetBuffer.reset(bytesToSearch);
        input.peekFully(packetBuffer.data, 0, bytesToSearch);

        int startOfLastPacketPosition = -1;
        int endOfLastPacketPosition = -1;
        // The value -9223372036854775807 marks "no timestamp yet" throughout this search.
        long startOfLastPacketPositionUs = -9223372036854775807L;
        int limit = packetBuffer.limit;
        while (packetBuffer.bytesLeft() >= 188) {
            byte[] data = packetBuffer.data;
            int startOfPacket = packetBuffer.position;
            // Skips forward to the next byte equal to 71, taken as the packet start; a packet
            // running past the peeked data ends the scan.
            while (startOfPacket < limit && data[startOfPacket] != 71) {
                startOfPacket++;
            }
            int nextStartOfPacket = startOfPacket + 188;
            if (nextStartOfPacket > limit) {
                break;
            }
            long pcrValue = PacketReader.readTimestamp(packetBuffer, startOfPacket, previousIndex);
            if (pcrValue != -9223372036854775807L) {
                long pcrTimeUs = ((TimeAdjuster) values).adjust(pcrValue);
                // A timestamp past the target with none before it returns code -1 and that time.
                // If an earlier one exists, the search returns the start of the last timestamped
                // packet.
                if (pcrTimeUs > targetSamplePosition) {
                    if (startOfLastPacketPositionUs == -9223372036854775807L) {
                        return new SeekResult(-1, pcrTimeUs, pos);
                    }
                    return new SeekResult(0, -9223372036854775807L, pos + endOfLastPacketPosition);
                } else if (pcrTimeUs + 100000L > targetSamplePosition) {
                    return new SeekResult(0, -9223372036854775807L, pos + startOfPacket);
                }
                endOfLastPacketPosition = startOfPacket;
                startOfLastPacketPositionUs = pcrTimeUs;
            }
            packetBuffer.setPosition(nextStartOfPacket);
            startOfLastPacketPosition = nextStartOfPacket;
        }
        // All timestamps fell below the target: code -2 returns the last time and the offset just
        // past the last scanned packet.
        if (startOfLastPacketPositionUs != -9223372036854775807L) {
            return new SeekResult(-2, startOfLastPacketPositionUs, pos + startOfLastPacketPosition);
        }
        return SeekResult.NOT_FOUND;
    }

    /**
     * Restores the packet buffer to BuildVersion.defaultBytes before another search.
     */
    @Override
    public void resetPacketBuffer() {
        ((ParsableBytes) state).reset(BuildVersion.defaultBytes.length, BuildVersion.defaultBytes);
    }

    /**
     * Leaves every field null or zero; callers must assign the fields before using any method.
     */
    public ResultBuilder() {}
}
