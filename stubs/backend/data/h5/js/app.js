window.onload = function () {
    document.getElementById("version").textContent = "页面版本 2";
};
