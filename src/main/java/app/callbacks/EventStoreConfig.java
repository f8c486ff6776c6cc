/*
 * Immutable set of event-store limits (storage cap, load batch size, lock wait timeout, cleanup
 * age and per-row blob size) exposed through the EventStoreConfigs getters. Equality is by value
 * against any EventStoreConfigs over the same five settings, and hashCode mixes those five, so
 * equal configs hash alike.
 */
package app.callbacks;

public final class EventStoreConfig extends EventStoreConfigs {

	public final long maxStorageSizeInBytes;

	public final int loadBatchSize;

	public final int criticalSectionEnterTimeoutMs;

	public final long eventCleanUpAge;

	public final int maxBlobByteSizePerRow;

	public EventStoreConfig(long maxStorageSizeInBytes, int loadBatchSize, int criticalSectionEnterTimeoutMs, long eventCleanUpAge, int maxBlobByteSizePerRow) {
		this.maxStorageSizeInBytes = maxStorageSizeInBytes;
		this.loadBatchSize = loadBatchSize;
		this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
		this.eventCleanUpAge = eventCleanUpAge;
		this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
	}

	@Override
	public final int getCriticalSectionEnterTimeoutMs() {
		return criticalSectionEnterTimeoutMs;
	}


	@Override
	public final long getEventCleanUpAge() {
		return eventCleanUpAge;
	}


	@Override
	public final int getLoadBatchSize() {
		return loadBatchSize;
	}


	@Override
	public final int getMaxBlobByteSizePerRow() {
		return maxBlobByteSizePerRow;
	}


	@Override
	public final long getMaxStorageSizeInBytes() {
		return maxStorageSizeInBytes;
	}


	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj instanceof EventStoreConfigs) == false) {
			return false;
		}
		EventStoreConfigs other = (EventStoreConfigs) obj;
		// Any one differing setting makes the configs unequal; the other side is read through its
		// getters, so a different EventStoreConfigs implementation with the same values compares
		// equal.
		if ((this.maxStorageSizeInBytes != other.getMaxStorageSizeInBytes() || this.loadBatchSize != other.getLoadBatchSize() || this.criticalSectionEnterTimeoutMs != other.getCriticalSectionEnterTimeoutMs() || this.eventCleanUpAge != other.getEventCleanUpAge() || this.maxBlobByteSizePerRow != other.getMaxBlobByteSizePerRow())) {

			return false;
		} else {
			return true;
		}
	}


	@Override
	public final int hashCode() {
		// Both long fields are folded to 32 bits by XORing their high and low halves before
		// mixing; e.g. a storage cap of 10485760 has an empty high half and folds to itself.
		int hashCode = (int)(maxStorageSizeInBytes >>> 32 ^ maxStorageSizeInBytes);
		// Every field is mixed by XOR and multiplication by 1000003 in constructor order, so the
		// same values in a different order hash differently.
		return ((((hashCode ^ 1000003) * 1000003 ^ loadBatchSize) * 1000003 ^ criticalSectionEnterTimeoutMs) * 1000003 ^ (int) (eventCleanUpAge >>> 32 ^ eventCleanUpAge)) * 1000003 ^ maxBlobByteSizePerRow;
	}

	@Override
	public final String toString() {
		// Four fields are copied to locals first, and the output then lists all five as name=value
		// in constructor order.
		long storageSize = maxStorageSizeInBytes;
		int batchSize = loadBatchSize;
		int timeoutMs = criticalSectionEnterTimeoutMs;
		long cleanUpAge = eventCleanUpAge;

		StringBuilder sb = new StringBuilder("EventStoreConfig{maxStorageSizeInBytes=");

		sb.append(storageSize);
		sb.append(", loadBatchSize=");
		sb.append(batchSize);
		sb.append(", criticalSectionEnterTimeoutMs=");
		sb.append(timeoutMs);

		sb.append(", eventCleanUpAge=");
		sb.append(cleanUpAge);

		sb.append(", maxBlobByteSizePerRow=");
		sb.append(maxBlobByteSizePerRow);

		sb.append("}");
		return sb.toString();
	}
}
