// Stand-in for material's MaterialCalendar: recyclerView is the list its scroll task moves.
package com.google.android.material.datepicker;

import androidx.recyclerview.widget.RecyclerView;

public class MaterialCalendar {
    public RecyclerView recyclerView;
}
