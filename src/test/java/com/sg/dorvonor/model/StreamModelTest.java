/*
 * Checks StreamModel two ways. Server timestamps passed in should come out in display form, while
 * text that does not parse should stay as given. A model written to a Parcel and read back through
 * CREATOR should restore every public String field to its own value.
 */
package com.sg.dorvonor.model;

import android.os.Parcel;

import com.sg.dorvonor.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StreamModelTest extends AppTestBase {

	@Test
	public void serverTimesBecomeDisplayTimesAndUnreadableOnesStayRaw() throws Exception {
		// The helper takes alternating field names and values. "soon" does not match the server's
		// pattern, so event_time should pass through untouched.
		StreamModel model = stream("start_time", "2015-03-07 12:30:00", "end_time", "2015-03-07 21:05:00", "event_time", "soon");
		assertEquals("07 Mar, 2015 12:30 PM", model.start_time);
		// 21:05 becomes a 12-hour time with a zero-padded hour: 09:05 PM.
		assertEquals("07 Mar, 2015 09:05 PM", model.end_time);
		assertEquals("soon", model.event_time);
	}

	@Test
	public void aParcelKeepsEveryFieldInItsPlace() throws Exception {
		List<String> pairs = new ArrayList<String>();
		for (Field field : StreamModel.class.getFields()) {
			if (field.getType() == String.class) {
				// Each field is given its own name as its value, so a field restored into the
				// wrong slot would hold another field's name.
				pairs.add(field.getName());
				pairs.add(field.getName());
			}
		}
		StreamModel model = stream(pairs.toArray(new String[0]));
		Parcel parcel = Parcel.obtain();
		model.writeToParcel(parcel, 0);
		// The Parcel must be rewound before reading; otherwise createFromParcel would start at the
		// end of the written data.
		parcel.setDataPosition(0);
		StreamModel copy = StreamModel.CREATOR.createFromParcel(parcel);
		for (int i = 0; i < pairs.size(); i += 2) {
			assertEquals(pairs.get(i), StreamModel.class.getField(pairs.get(i)).get(copy));
		}
	}
}
