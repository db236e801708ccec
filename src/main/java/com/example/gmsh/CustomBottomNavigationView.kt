/*
 * A bottom navigation bar that adds nothing to BottomNavigationView and only passes context and
 * layout attributes through.
 */
package com.example.gmsh

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

class CustomBottomNavigationView(context: Context, attrs: AttributeSet?) :
    BottomNavigationView(context, attrs)
