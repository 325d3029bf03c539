/*
 * Shows a dialog of linked province, city and county wheels built from city.json and reports the
 * confirmed choice through Callback. Set the hide flags and the callback before execute, because
 * execute reads them and the confirm button reads them again. Changing a wheel rebuilds the wheels
 * below it.
 */
package com.fenrivio.zhefan.utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.LinearLayout
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import com.contrarywind.view.WheelView
import com.google.gson.Gson

/**
 * Province / city / county picker over the address list in assets/city.json; execute takes the
 * names to select first.
 */
class AddressPickTask(private val activity: Activity) {

    interface Callback {
        fun onAddressInitFailed()
        fun onAddressPicked(province: Province, city: City, county: County?)
    }

    private var hideProvince = false
    private var hideCounty = false
    private var callback: Callback? = null

    fun setHideProvince(hideProvince: Boolean) {
        this.hideProvince = hideProvince
    }

    fun setHideCounty(hideCounty: Boolean) {
        this.hideCounty = hideCounty
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun execute(vararg selected: String) {
        // A missing asset, malformed JSON and a null parse result all end in the catch, which
        // gives an empty list and onAddressInitFailed.
        val provinces = try {
            activity.assets.open("city.json").reader().use { Gson().fromJson(it, Array<Province>::class.java).toList() }
        } catch (e: Exception) {
            emptyList<Province>()
        }
        if (provinces.isEmpty()) {
            callback?.onAddressInitFailed()
            return
        }
        val provinceWheel = WheelView(activity)
        val cityWheel = WheelView(activity)
        val countyWheel = WheelView(activity)
        // indexOf gives -1 for a null or unknown name, which is raised to 0. For example,
        // execute("A", "Nowhere") picks province A and then its first city and county.
        fun pick(names: List<String>, name: String?) = names.indexOf(name).coerceAtLeast(0)
        fun showCounties(city: City, name: String?) =
            countyWheel.setItems(city.counties.map { it.areaName }, pick(city.counties.map { it.areaName }, name))
        fun showCities(province: Province, cityName: String?, countyName: String?) {
            val names = province.cities.map { it.areaName }
            cityWheel.setItems(names, pick(names, cityName))
            // The city is read back from the wheel's current item after the list is set, so the
            // county list matches whatever city the wheel ended on.
            showCounties(province.cities[cityWheel.currentItem], countyName)
        }
        val names = provinces.map { it.areaName }
        provinceWheel.setItems(names, pick(names, selected.getOrNull(0)))
        showCities(provinces[provinceWheel.currentItem], selected.getOrNull(1), selected.getOrNull(2))
        // No names are passed here, so after a user's change the lower wheels start over at their
        // first entries.
        provinceWheel.setOnItemSelectedListener { showCities(provinces[it], null, null) }
        cityWheel.setOnItemSelectedListener { showCounties(provinces[provinceWheel.currentItem].cities[it], null) }

        val wheels = LinearLayout(activity)
        for (wheel in listOf(provinceWheel, cityWheel, countyWheel)) {
            wheels.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Removing the wheel only hides it: the province used on confirm is still the preselected
        // one, or the first.
        if (hideProvince) wheels.removeView(provinceWheel)
        if (hideCounty) wheels.removeView(countyWheel)
        AlertDialog.Builder(activity)
            .setView(wheels)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val province = provinces[provinceWheel.currentItem]
                val city = province.cities[cityWheel.currentItem]
                // getOrNull gives null for a city with no counties, the same result as when the
                // county wheel is hidden.
                callback?.onAddressPicked(province, city, if (hideCounty) null else city.counties.getOrNull(countyWheel.currentItem))
            }
            .show()
    }
}
