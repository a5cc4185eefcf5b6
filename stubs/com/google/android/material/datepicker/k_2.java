// Stand-in for material's MaterialCalendar: Y is its years RecyclerView.
package com.google.android.material.datepicker;

import androidx.recyclerview.widget.RecyclerView;

public class k_2 {
    public RecyclerView Y;
}
