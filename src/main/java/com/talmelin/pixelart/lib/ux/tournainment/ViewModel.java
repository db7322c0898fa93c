/*
 * Plain holder, not a subclass of the androidx ViewModel, of three LiveData values: the result
 * list, whether a tournament is running, and the prize. Getters return the same MutableLiveData
 * instances typed as read-only LiveData, so observers see every setter call.
 */
package com.talmelin.pixelart.lib.ux.tournainment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talmelin.pixelart.lib.tournainment.Prize;
import com.talmelin.pixelart.lib.tournainment.Result;

import java.util.ArrayList;

public class ViewModel {
    private MutableLiveData<ArrayList<Result>> results = new MutableLiveData<>();
    private MutableLiveData<Boolean> isTournainmentInProcess;
    private MutableLiveData<Prize> prize;
    /**
     * Starts with an empty list, false and null. setValue is allowed only on the main thread, so
     * the object must be constructed there, and the setters follow the same rule.
     */
    public ViewModel(){
        results.setValue(new ArrayList<>());
        isTournainmentInProcess = new MutableLiveData<>();
        isTournainmentInProcess.setValue(false);

        prize = new MutableLiveData<>();
        prize.setValue(null);
    }

    public LiveData<ArrayList<Result>> getResults(){
        return results;
    }
    public void setResults(ArrayList<Result> values){
        results.setValue(values);
    }

    public LiveData<Boolean> getIsTournainmentInProcess(){
        return isTournainmentInProcess;
    }
    public void setIsTournainmentInProcess(Boolean value){
        isTournainmentInProcess.setValue(value);
    }

    public LiveData<Prize> getPrize(){
        return prize;
    }
    public void setPrize(Prize value){
        prize.setValue(value);
    }
}
