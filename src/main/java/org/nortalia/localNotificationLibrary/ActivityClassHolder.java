/*
 * Wraps an Activity Class so it can travel in a Parcel. writeToParcel stores only the class name,
 * and CREATOR rebuilds the Class with Class.forName, turning a name that no longer resolves into a
 * BadParcelableException.
 */
package org.nortalia.localNotificationLibrary;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the Activity class that a notification reopens through the alarm's extras. A Parcel
 * holds the class by its name.
 */
public class ActivityClassHolder implements Parcelable
{
	private Class activityClass;

	public ActivityClassHolder(Class activityClass)
	{
		this.activityClass = activityClass;
	}

	public Class getActivityClass()
	{
		return activityClass;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// activityClass must be non-null when parcelled, because its name is read here.
		dest.writeString(activityClass.getName());
	}

	public static final Parcelable.Creator<ActivityClassHolder> CREATOR = new Parcelable.Creator<ActivityClassHolder>()
	{
		@Override
		public ActivityClassHolder createFromParcel(Parcel source)
		{
			try
			{
				// The name is resolved with the caller's class loader.
				return new ActivityClassHolder(Class.forName(source.readString()));
			}
			catch (ClassNotFoundException e)
			{
				throw new BadParcelableException(e);
			}
		}

		@Override
		public ActivityClassHolder[] newArray(int size)
		{
			return new ActivityClassHolder[size];
		}
	};
}
