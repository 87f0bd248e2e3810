package com.pelrovan.list;

class DisplayRunnable implements Runnable {
    final AppList listAppList;
    final ListButtonClickListener outerListBtnClickL;

    DisplayRunnable(ListButtonClickListener listButtonClickListener, AppList listAppList) {
        this.outerListBtnClickL=listButtonClickListener;
        this.listAppList=listAppList;
    }

    @Override
    public void run() {
        listAppList.Display();
        outerListBtnClickL.activity.finish();
    }
}
